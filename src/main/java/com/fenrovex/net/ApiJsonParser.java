package com.fenrovex.net;

/**
 * The JSON parser of the api endpoints.
 */
public class ApiJsonParser<T> extends JsonParser<T> {

	public ApiJsonParser(Class<T> type) {
		super(type);
	}
}
