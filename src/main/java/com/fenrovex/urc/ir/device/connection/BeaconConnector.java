package com.fenrovex.urc.ir.device.connection;

import com.fenrovex.urc.ir.device.IrManager;

/**
 * Finishes a beacon connection. TODO(issue 6)
 */
public class BeaconConnector {

	public void connect(IrManager irManager) {
	}
}
