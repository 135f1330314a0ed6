package com.fenrovex.urc.ir.hardware.accessory;

/**
 * What an IR accessory says of itself. TODO(issue 6)
 */
public class AccessoryInfo {

	public String getManufacturer() {
		return null;
	}

	public String getModel() {
		return null;
	}

	public String getSerial() {
		return null;
	}

	public float[] getFirmwareRevision() {
		return null;
	}

	public float[] getHardwareRevision() {
		return null;
	}
}
