package com.fenrovex.urc.ir.device.connection;

import android.app.Activity;

import com.fenrovex.urc.ir.device.event.IrConnectionStatus;
import com.fenrovex.urc.ir.device.event.IrEventListener;

/**
 * Turns IR connection changes into the activity's callbacks. TODO(issue 6)
 */
public class IrConnectionHandler implements IrEventListener {

	public interface IrConnectionCallbacks {
		public void onIrConnecting();
		public void onIrDisconnecting();
		public void onBeaconConnected();
		public void onIrReady();
	}

	public IrConnectionHandler(Activity activity, IrConnectionCallbacks callbacks, boolean a, boolean b, Object c) {
	}

	@Override
	public void onConnectionStatusChanged(IrConnectionStatus status) {
	}

	public void onBluetoothEnableResult(int resultCode) {
	}
}
