/*
 * Holds the identity an IR accessory reports, set once in the constructor and read back through
 * getters. BeaconConnector compares whole instances by reference to tell a newly found accessory
 * from the one it already checked in.
 */
package com.fenrovex.urc.ir.hardware.accessory;

/**
 * What an IR accessory says of itself. Revisions are major, minor and patch numbers.
 */
public class AccessoryInfo {

	protected final String manufacturer_;
	protected final String model_;
	protected final String serial_;
	/**
	 * The constructor keeps the array it is given and the getter hands back that same array, so a
	 * change to its elements shows everywhere it is held.
	 */
	protected final float[] firmwareRevision_;
	protected final float[] hardwareRevision_;

	public AccessoryInfo(String manufacturer, String model, String serial, float[] firmwareRevision, float[] hardwareRevision) {
		manufacturer_ = manufacturer;
		model_ = model;
		serial_ = serial;
		firmwareRevision_ = firmwareRevision;
		hardwareRevision_ = hardwareRevision;
	}

	public String getManufacturer() {
		return manufacturer_;
	}

	public String getModel() {
		return model_;
	}

	public String getSerial() {
		return serial_;
	}

	public float[] getFirmwareRevision() {
		return firmwareRevision_;
	}

	public float[] getHardwareRevision() {
		return hardwareRevision_;
	}
}
