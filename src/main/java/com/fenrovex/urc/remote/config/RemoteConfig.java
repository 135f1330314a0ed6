/*
 * Holds the ordered devices of one room and encodes them as a list under "Devices", each device as
 * its name and library code. Decoding turns a missing list into an empty one, so the device list
 * is never null.
 */
package com.fenrovex.urc.remote.config;

import com.fenrovex.coding.Codable;
import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;

import java.util.ArrayList;

/**
 * The devices of a room's remote.
 */
public class RemoteConfig implements Codable {

	/**
	 * A device: its name and its code in the IR code library.
	 */
	public static class Device implements Codable {
		protected String name_;
		protected int code_;

		protected Device() {
		}

		public Device(String name, int code) {
			name_ = name;
			code_ = code;
		}

		public String getName() {
			return name_;
		}

		public int getCode() {
			return code_;
		}

		@Override
		public void encodeWithCoder(Encoder encoder) {
			encoder.encodeString(name_, "DeviceName");
			encoder.encodeInt(code_, "DeviceCode");
		}

		@Override
		public void decodeWithDecoder(Decoder decoder) {
			name_ = decoder.decodeString("DeviceName");
			code_ = decoder.decodeInt("DeviceCode");
		}
	}

	protected ArrayList<Device> devices_ = new ArrayList<Device>();

	/**
	 * Returns the room's own list, not a copy: adding to it changes this config, and the change is
	 * stored the next time LocationManager saves.
	 */
	public ArrayList<Device> getDevices() {
		return devices_;
	}

	public int getDeviceCount() {
		return devices_.size();
	}

	@Override
	public void encodeWithCoder(Encoder encoder) {
		encoder.encodeList(devices_, "Devices");
	}

	@Override
	public void decodeWithDecoder(Decoder decoder) {
		ArrayList<Device> devices = decoder.decodeList("Devices", Device.class);
		// A missing or null list becomes empty, so getDevices and getDeviceCount work after
		// decoding any state.
		devices_ = devices == null ? new ArrayList<Device>() : devices;
	}
}
