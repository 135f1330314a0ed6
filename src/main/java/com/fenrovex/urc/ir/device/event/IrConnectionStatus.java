package com.fenrovex.urc.ir.device.event;

/**
 * The state of the connection to the IR hardware.
 */
public enum IrConnectionStatus {
	DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
}
