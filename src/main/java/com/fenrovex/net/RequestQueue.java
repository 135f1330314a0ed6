/*
 * add either answers at once from the request's cache or queues perform on a pool of two threads.
 * perform sends the request over HttpURLConnection, parses the body, runs the response listener,
 * fills the cache and reports the result. Both outcomes reach the callback through deliver or
 * fail, which post to the UI thread. The constructor installs a process-wide CookieManager, so
 * cookies the server sets are sent on later requests.
 */
package com.fenrovex.net;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;
import com.fenrovex.base.NotificationCenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs web requests off the main thread and hands their answers to the callbacks on the main
 * thread. The session is kept in cookies.
 */
public class RequestQueue {

	private static final String logTag = RequestQueue.class.getName();
	private static RequestQueue instance_ = null;

	/**
	 * At most two requests run at once; the others wait in the executor's queue.
	 */
	private final ExecutorService executor_ = Executors.newFixedThreadPool(2);

	public static synchronized RequestQueue getInstance() {
		if (instance_ == null) {
			instance_ = new RequestQueue();
		}
		return instance_;
	}

	protected RequestQueue() {
		// A default handler that is already installed is kept.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
	}

	/**
	 * A cached answer is handed back at once; otherwise the request runs in the background.
	 */
	public <T> void add(final Object requester, final WebRequest<T> request) {
		// The cache is used only when both the cache and the key are set; otherwise the request
		// always goes to the network.
		if (request.getCache() != null && request.getCacheKey() != null) {
			final Object cached = request.getCache().get(request.getCacheKey());
			if (cached != null) {
				Logger.debug(logTag, "From cache: " + request.getCacheKey());
				// The cache holds Objects, so this cast relies on the key having been filled by a
				// request of the same answer type.
				deliver(request, (T) cached);
				return;
			}
		}

		executor_.execute(new Runnable() {
			@Override
			public void run() {
				perform(requester, request);
			}
		});
	}

	private <T> void perform(Object requester, WebRequest<T> request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setRequestMethod(request.getMethod().name());
			if (request.getContentType() != null) {
				connection.setRequestProperty("Content-Type", request.getContentType());
			}
			if (request.getBody() != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(request.getBody().getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			// Before onError, a 401 also posts WebAccessAuthFailureNotification with the requester
			// as sender, so observers of that sender, or of any sender, can react.
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				Logger.warn(logTag, "Not authorized: " + request.getUrl());
				NotificationCenter.getInstance().postNotification("WebAccessAuthFailureNotification", requester, request);
				fail(request, status, connection.getResponseMessage());
				return;
			}
			// For 4xx and 5xx the error body, when there is one, becomes the message.
			if (status >= 400) {
				fail(request, status, readMessage(connection.getErrorStream(), connection.getResponseMessage()));
				return;
			}

			// Without a parser the body is never read and the response is null.
			T response = request.getParser() == null ? null : request.getParser().parse(read(connection.getInputStream()));
			if (request.getResponseListener() != null) {
				// The listener runs on the worker thread, before caching and delivery.
				request.getResponseListener().onResponse(response);
			}
			// Null responses are not cached, so a later add with the same key goes to the network.
			if (response != null && request.getCache() != null && request.getCacheKey() != null) {
				request.getCache().put(request.getCacheKey(), response);
			}
			deliver(request, response);
		} catch (Exception e) {
			Logger.warn(logTag, "Request failed: " + request.getUrl(), e);
			// Status 0 marks failures with no usable HTTP answer, such as connection, parse or
			// listener exceptions, as ResponseCallback documents.
			fail(request, 0, e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static <T> void deliver(final WebRequest<T> request, final T response) {
		if (request.getCallback() != null) {
			ApplicationBase.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					request.getCallback().onResponse(response);
				}
			});
		}
	}

	private static <T> void fail(final WebRequest<T> request, final int status, final String message) {
		if (request.getCallback() != null) {
			ApplicationBase.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					request.getCallback().onError(status, message);
				}
			});
		}
	}

	private static String readMessage(InputStream in, String fallback) throws IOException {
		if (in == null) {
			return fallback;
		}
		String message = new String(read(in), "UTF-8");
		// An empty error body falls back to the status line's message.
		return message.isEmpty() ? fallback : message;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
