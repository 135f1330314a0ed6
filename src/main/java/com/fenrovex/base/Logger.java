/*
 * Each level method writes to android.util.Log and then appends a "level/tag: message" line to one
 * bounded list shared by all threads. getRecentLines copies that list under the same lock, so the
 * debug console gets a snapshot that later logging does not change.
 */
package com.fenrovex.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Logs to android.util.Log and keeps the most recent lines for the debug console.
 */
public final class Logger {

	/**
	 * With 200, the 201st kept line drops the oldest one, so after each keep the list holds at
	 * most 200 lines.
	 */
	private static final int MAX_LINES = 200;
	private static final LinkedList<String> recentLines_ = new LinkedList<String>();

	private Logger() {
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
		keep("D", tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
		keep("I", tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
		keep("W", tag, message);
	}

	public static void warn(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
		// The throwable is kept as its toString, its class and message, without the stack trace.
		keep("W", tag, message + ": " + t);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
		keep("E", tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
		keep("E", tag, message + ": " + t);
	}

	/**
	 * The kept lines, oldest first.
	 */
	public static List<String> getRecentLines() {
		synchronized (recentLines_) {
			// A copy, so callers can iterate while other threads keep logging.
			return new ArrayList<String>(recentLines_);
		}
	}

	private static void keep(String level, String tag, String message) {
		synchronized (recentLines_) {
			recentLines_.add(level + "/" + tag + ": " + message);
			if (recentLines_.size() > MAX_LINES) {
				recentLines_.removeFirst();
			}
		}
	}
}
