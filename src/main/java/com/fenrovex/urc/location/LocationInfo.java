/*
 * A room that LocationManager keeps in its list and writes into its saved state. Each field is
 * encoded and decoded under a fixed key, and equality and hashing rest on the id alone. The remote
 * config holds the room's devices and is never left null, even after decoding a state that lacks
 * it.
 */
package com.fenrovex.urc.location;

import com.fenrovex.coding.Codable;
import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.remote.config.RemoteConfig;

/**
 * A room: its name, the guide headend it watches and its devices.
 */
public class LocationInfo implements Codable {

	/**
	 * The id is the room's identity: equals and hashCode read only it, so two rooms with the same
	 * id but different names count as equal.
	 */
	protected int id_;
	protected String name_;
	protected EpgHeadend headend_;
	/**
	 * Starts as an empty config, so a newly built room already has one to add devices to.
	 */
	protected RemoteConfig remoteConfig_ = new RemoteConfig();

	protected LocationInfo() {
	}

	public LocationInfo(int id, String name) {
		id_ = id;
		name_ = name;
	}

	public int getId() {
		return id_;
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public EpgHeadend getHeadend() {
		return headend_;
	}

	public void setHeadend(EpgHeadend headend) {
		headend_ = headend;
	}

	public RemoteConfig getRemoteConfig() {
		return remoteConfig_;
	}

	/**
	 * A room without a guide headend is ready as it is; the layouts then show the guideless
	 * screen.
	 */
	public boolean isReady() {
		return headend_ == null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LocationInfo && ((LocationInfo) other).id_ == id_;
	}

	@Override
	public int hashCode() {
		return id_;
	}

	@Override
	public String toString() {
		return name_;
	}

	@Override
	public void encodeWithCoder(Encoder encoder) {
		encoder.encodeInt(id_, "LocationId");
		encoder.encodeString(name_, "LocationName");
		encoder.encodeObject(headend_, "LocationHeadend");
		encoder.encodeObject(remoteConfig_, "LocationRemoteConfig");
	}

	@Override
	public void decodeWithDecoder(Decoder decoder) {
		// These keys must match those written in encodeWithCoder, or a saved room comes back with
		// empty fields.
		id_ = decoder.decodeInt("LocationId");
		name_ = decoder.decodeString("LocationName");
		headend_ = decoder.decodeObject("LocationHeadend", EpgHeadend.class);
		remoteConfig_ = decoder.decodeObject("LocationRemoteConfig", RemoteConfig.class);
		// A state that lacks the config, or holds it as null, would leave the room without one;
		// the empty config means getRemoteConfig never returns null.
		if (remoteConfig_ == null) {
			remoteConfig_ = new RemoteConfig();
		}
	}
}
