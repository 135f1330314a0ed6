/*
 * decode parses the text and hands a Decoder over the parsed object to the Codable, whose
 * decodeWithDecoder pulls its values by key. Nested objects and lists go through decodeJson, which
 * creates each instance with its no-argument constructor and lets it decode from a new Decoder
 * over the nested JSON. Malformed text surfaces as IllegalArgumentException.
 */
package com.fenrovex.coding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the keyed values an Encoder wrote. Missing keys give null, or zero for numbers.
 */
public class Decoder {

	protected final JSONObject json_;

	protected Decoder(JSONObject json) {
		json_ = json;
	}

	/**
	 * Fills the object from JSON text an Encoder wrote.
	 */
	public static void decode(String text, Codable object) {
		try {
			object.decodeWithDecoder(new Decoder(new JSONObject(text)));
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not an encoded " + object.getClass().getSimpleName(), e);
		}
	}

	public String decodeString(String key) {
		// isNull is true both for a missing key and for JSON null, so both give null instead of a
		// string.
		return json_.isNull(key) ? null : json_.optString(key);
	}

	public int decodeInt(String key) {
		return json_.optInt(key);
	}

	public float decodeFloat(String key) {
		// The explicit fallback makes a missing or non-numeric value give 0.
		return (float) json_.optDouble(key, 0);
	}

	public int[] decodeIntArray(String key) {
		JSONArray array = json_.optJSONArray(key);
		if (array == null) {
			return null;
		}
		int[] value = new int[array.length()];
		for (int i = 0; i < value.length; i++) {
			// Elements that are not numbers become 0.
			value[i] = array.optInt(i);
		}
		return value;
	}

	public <T extends Codable> T decodeObject(String key, Class<T> type) {
		JSONObject object = json_.optJSONObject(key);
		return object == null ? null : decodeJson(object, type);
	}

	public <T extends Codable> ArrayList<T> decodeList(String key, Class<T> type) {
		JSONArray array = json_.optJSONArray(key);
		if (array == null) {
			return null;
		}
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(decodeJson(array.optJSONObject(i), type));
		}
		return list;
	}

	private static <T extends Codable> T decodeJson(JSONObject json, Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			// Making the constructor accessible lets classes whose no-argument constructor is
			// private be created here.
			constructor.setAccessible(true);
			T object = constructor.newInstance();
			object.decodeWithDecoder(new Decoder(json));
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
	}
}
