/*
 * encode creates an Encoder, lets the Codable put its fields through the encode methods, and
 * returns the JSON text. Nested objects and lists go through toJson, which runs the same steps on
 * a fresh Encoder and embeds its JSONObject rather than text, so Decoder can read them back by
 * key.
 */
package com.fenrovex.coding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes keyed values into one JSON object.
 */
public class Encoder {

	protected final JSONObject json_ = new JSONObject();

	/**
	 * The JSON text of a Codable.
	 */
	public static String encode(Codable object) {
		Encoder encoder = new Encoder();
		object.encodeWithCoder(encoder);
		return encoder.json_.toString();
	}

	public void encodeString(String value, String key) {
		put(key, value);
	}

	public void encodeInt(int value, String key) {
		put(key, value);
	}

	public void encodeFloat(float value, String key) {
		// Widened to double, which JSONObject stores; Decoder narrows it back. 0.1f is written as
		// 0.10000000149011612.
		put(key, (double) value);
	}

	public void encodeIntArray(int[] value, String key) {
		// A null array writes no key, so decodeIntArray returns null.
		if (value != null) {
			JSONArray array = new JSONArray();
			for (int v : value) {
				array.put(v);
			}
			put(key, array);
		}
	}

	public void encodeObject(Codable value, String key) {
		if (value != null) {
			put(key, toJson(value));
		}
	}

	public void encodeList(List<? extends Codable> value, String key) {
		if (value != null) {
			JSONArray array = new JSONArray();
			for (Codable item : value) {
				array.put(toJson(item));
			}
			put(key, array);
		}
	}

	private static JSONObject toJson(Codable value) {
		Encoder encoder = new Encoder();
		value.encodeWithCoder(encoder);
		return encoder.json_;
	}

	private void put(String key, Object value) {
		try {
			// A null value leaves the key out; decoding it gives null or zero.
			json_.putOpt(key, value);
		} catch (JSONException e) {
			// JSONObject rejects NaN and infinite numbers; the key becomes the exception's
			// message.
			throw new IllegalArgumentException(key, e);
		}
	}
}
