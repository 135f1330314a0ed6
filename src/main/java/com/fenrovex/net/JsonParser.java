package com.fenrovex.net;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads JSON answers into objects of one class, and writes objects as JSON. Keys the class does
 * not know are skipped.
 */
public class JsonParser<T> implements WebRequest.Parser<T> {

	protected static final ObjectMapper mapper_ = new ObjectMapper();

	static {
		mapper_.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	protected final Class<T> type_;

	public JsonParser(Class<T> type) {
		type_ = type;
	}

	@Override
	public T parse(byte[] data) throws IOException {
		return mapper_.readValue(data, 0, data.length, type_);
	}

	public String serialize(Object value) throws IOException {
		return mapper_.writeValueAsString(value);
	}
}
