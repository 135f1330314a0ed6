package com.fenrovex.urc.ir.device.event;

/**
 * Told of changes of the IR connection.
 */
public interface IrEventListener {
	public void onConnectionStatusChanged(IrConnectionStatus status);
}
