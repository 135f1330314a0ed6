package com.fenrovex.urc.ir.device.connection;

/**
 * Told when an IR beacon is found connected. TODO(issue 6)
 */
public interface IrBeaconListener {
	public void onBeaconConnected();
}
