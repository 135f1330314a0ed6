package com.fenrovex.urc.ir.device.connection;

/**
 * Told when an IR beacon is found connected.
 */
public interface IrBeaconListener {
	public void onBeaconConnected();
}
