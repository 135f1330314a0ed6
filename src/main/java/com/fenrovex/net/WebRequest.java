package com.fenrovex.net;

import android.util.LruCache;

import java.util.Date;

/**
 * One HTTP request: where it goes, what it sends, how its answer is parsed and who is told.
 */
public class WebRequest<T> {

	public enum HttpMethod {
		GET, POST, DELETE
	}

	/**
	 * Told on the main thread: the parsed answer, or why there is none. A status code of 0 means
	 * no answer came.
	 */
	public interface ResponseCallback<T> {
		public void onResponse(T response);
		public void onError(int statusCode, String message);
	}

	/**
	 * Run on the parsed answer before it is cached and handed to the callback.
	 */
	public interface ResponseListener {
		public void onResponse(Object response);
	}

	/**
	 * Turns the body of an answer into its object.
	 */
	public interface Parser<T> {
		public T parse(byte[] data) throws Exception;
	}

	protected String url_;
	protected HttpMethod method_ = HttpMethod.GET;
	protected String body_;
	protected String contentType_;
	protected Parser<T> parser_;
	protected ResponseCallback<T> callback_;
	protected ResponseListener responseListener_;
	protected LruCache<String, Object> cache_;
	protected String cacheKey_;
	protected Date date_;

	public String getUrl() {
		return url_;
	}

	public void setUrl(String url) {
		url_ = url;
	}

	public HttpMethod getMethod() {
		return method_;
	}

	public void setMethod(HttpMethod method) {
		method_ = method;
	}

	public String getBody() {
		return body_;
	}

	public void setBody(String body) {
		body_ = body;
	}

	public String getContentType() {
		return contentType_;
	}

	public void setContentType(String contentType) {
		contentType_ = contentType;
	}

	public Parser<T> getParser() {
		return parser_;
	}

	public void setParser(Parser<T> parser) {
		parser_ = parser;
	}

	public ResponseCallback<T> getCallback() {
		return callback_;
	}

	public void setCallback(ResponseCallback<T> callback) {
		callback_ = callback;
	}

	public ResponseListener getResponseListener() {
		return responseListener_;
	}

	public void setResponseListener(ResponseListener responseListener) {
		responseListener_ = responseListener;
	}

	/**
	 * Answers are kept in the cache under the key, and a kept answer is handed back without a
	 * request.
	 */
	public void setCache(LruCache<String, Object> cache, String key) {
		cache_ = cache;
		cacheKey_ = key;
	}

	public LruCache<String, Object> getCache() {
		return cache_;
	}

	public String getCacheKey() {
		return cacheKey_;
	}

	/**
	 * The date the requested data starts at, where it has one.
	 */
	public Date getDate() {
		return date_;
	}

	public void setDate(Date date) {
		date_ = date;
	}
}
