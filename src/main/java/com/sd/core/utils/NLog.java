/*
 * Static logging switch: calls reach android.util.Log only after setDebug(true). String.valueOf
 * turns a null message into the text null.
 */
package com.sd.core.utils;

import android.util.Log;

/**
 * Log wrapper that writes only while debug output is on.
 */
public class NLog {
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String tag, String msg) {
		if (debug) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (debug) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (debug) Log.e(tag, String.valueOf(msg));
	}
}
