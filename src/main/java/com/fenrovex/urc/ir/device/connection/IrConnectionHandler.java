package com.fenrovex.urc.ir.device.connection;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.fenrovex.urc.ir.device.IrManager;
import com.fenrovex.urc.ir.device.event.IrConnectionStatus;
import com.fenrovex.urc.ir.device.event.IrEventListener;

/**
 * Turns IR connection changes into the activity's callbacks, and connects once Bluetooth is
 * turned on at the user's word.
 */
public class IrConnectionHandler implements IrEventListener {

	public interface IrConnectionCallbacks {
		public void onIrConnecting();
		public void onIrDisconnecting();
		public void onBeaconConnected();
		public void onIrReady();
	}

	protected final Activity activity_;
	protected final IrConnectionCallbacks callbacks_;
	protected final boolean reconnect_;
	protected final boolean finishOnRefusal_;
	protected final BluetoothDevice device_;

	/**
	 * @param reconnect once Bluetooth is on, drop an existing connection instead of joining it.
	 * @param finishOnRefusal finish the activity when the user keeps Bluetooth off.
	 * @param device the device to connect to once Bluetooth is on; null for the paired beacon.
	 */
	public IrConnectionHandler(Activity activity, IrConnectionCallbacks callbacks, boolean reconnect, boolean finishOnRefusal, BluetoothDevice device) {
		activity_ = activity;
		callbacks_ = callbacks;
		reconnect_ = reconnect;
		finishOnRefusal_ = finishOnRefusal;
		device_ = device;
	}

	@Override
	public void onConnectionStatusChanged(IrConnectionStatus status) {
		switch (status) {
			case CONNECTING:
				callbacks_.onIrConnecting();
				break;
			case CONNECTED:
				callbacks_.onBeaconConnected();
				callbacks_.onIrReady();
				break;
			case DISCONNECTING:
				callbacks_.onIrDisconnecting();
				break;
			default:
				break;
		}
	}

	/**
	 * The answer to the Bluetooth enable request.
	 */
	public void onBluetoothEnableResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			IrManager.getInstance().connect(device_, reconnect_);
		} else if (finishOnRefusal_) {
			activity_.finish();
		}
	}
}
