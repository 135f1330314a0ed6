package com.fenrovex.urc.ir.device;

import android.bluetooth.BluetoothDevice;

import com.fenrovex.urc.ir.device.connection.IrBeaconListener;
import com.fenrovex.urc.ir.device.event.IrConnectionStatus;
import com.fenrovex.urc.ir.device.event.IrEventListener;

/**
 * The connection to the Bluetooth IR beacon. TODO(issue 6)
 */
public class IrManager {

	private static IrManager instance_ = null;

	public static synchronized IrManager getInstance() {
		if (instance_ == null) {
			instance_ = new IrManager();
		}
		return instance_;
	}

	public void setListener(IrEventListener listener) {
	}

	public void setListener(IrBeaconListener listener) {
	}

	public void connect(BluetoothDevice device, boolean reconnect) {
	}

	public void disconnect() {
	}

	public IrConnectionStatus getConnectionStatus() {
		return IrConnectionStatus.DISCONNECTED;
	}
}
