package com.fenrovex.urc.web;

import android.content.res.Resources;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the web access managers: the backend's addresses and the request helpers they share.
 */
public class WebAccessManager2 {

	/**
	 * How much of the guide one request covers.
	 */
	protected static final long GUIDE_WINDOW_MS = 3 * 60 * 60 * 1000L;

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	protected final String baseUrl;
	protected final String accountBaseUrl;
	protected final String apiBaseUrl;

	protected WebAccessManager2() {
		Resources res = ApplicationBase.getAppResources();
		baseUrl = res.getString(R.string.base_url);
		accountBaseUrl = res.getString(R.string.account_base_url);
		apiBaseUrl = res.getString(R.string.api_base_url);
	}

	/**
	 * Makes the request a POST of the JSON text; a null text sends no body.
	 */
	protected void setJsonPost(WebRequest<?> request, String json) {
		request.setMethod(WebRequest.HttpMethod.POST);
		request.setContentType("application/json");
		request.setBody(json);
	}

	/**
	 * The text form of a date on the wire, in UTC. Null stays null.
	 */
	public String formatDate(Date date) {
		return date == null ? null : dateFormat().format(date);
	}

	/**
	 * Null, and text that is no date, give null.
	 */
	public Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		try {
			return dateFormat().parse(text);
		} catch (ParseException e) {
			Logger.warn(WebAccessManager2.class.getName(), "Bad date: " + text);
			return null;
		}
	}

	/**
	 * The end of the guide window that starts at start.
	 */
	protected Date getEndDate(Date start) {
		return new Date(start.getTime() + GUIDE_WINDOW_MS);
	}

	/**
	 * The ids separated by commas.
	 */
	protected String joinIds(Collection<Long> ids) {
		StringBuilder builder = new StringBuilder();
		for (Long id : ids) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(id);
		}
		return builder.toString();
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
