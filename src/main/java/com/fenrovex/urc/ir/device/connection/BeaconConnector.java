package com.fenrovex.urc.ir.device.connection;

import com.fenrovex.base.Logger;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.ir.device.IrManager;
import com.fenrovex.urc.ir.hardware.accessory.AccessoryInfo;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;

/**
 * Finishes a beacon connection: records the beacon's AccessoryInfo and checks it in with the
 * backend. A connection that is only joined again is not checked in twice.
 */
public class BeaconConnector {

	private static final String logTag = BeaconConnector.class.getName();

	protected AccessoryInfo accessoryInfo_ = null;

	public void connect(IrManager irManager) {
		AccessoryInfo info = irManager.getAccessoryInfo();
		if (info == null || info == accessoryInfo_) {
			return;
		}
		accessoryInfo_ = info;
		URCWebAccessManagerAccount.getInstance().startDijit(this, new WebRequest.ResponseCallback<URCWebAccessManagerAccount.PhoneInfo>() {
			@Override
			public void onResponse(URCWebAccessManagerAccount.PhoneInfo response) {
				Logger.info(logTag, "Beacon checked in");
			}

			@Override
			public void onError(int statusCode, String message) {
				// Checked in again on the next connection.
				accessoryInfo_ = null;
				Logger.warn(logTag, "Beacon check in failed: " + statusCode + " " + message);
			}
		}, new URCWebAccessManagerAccount.Accessory(info));
	}
}
