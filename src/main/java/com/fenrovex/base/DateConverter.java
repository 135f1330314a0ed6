package com.fenrovex.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Server times are seconds since the epoch; local values are milliseconds.
 */
public final class DateConverter {

	private DateConverter() {
	}

	public static long fromServerTime(long seconds) {
		return seconds * 1000L;
	}

	public static long toServerTime(long millis) {
		return millis / 1000L;
	}

	/**
	 * The time since the date in its largest whole unit: "5 minutes", "2 hours", "3 days".
	 */
	public static String formatTimeSince(Date date) {
		long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 60000L);
		if (minutes < 60) {
			return plural(minutes, "minute");
		}
		if (minutes < 60 * 24) {
			return plural(minutes / 60, "hour");
		}
		return plural(minutes / (60 * 24), "day");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}

	/**
	 * URL query encoding in UTF-8.
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
