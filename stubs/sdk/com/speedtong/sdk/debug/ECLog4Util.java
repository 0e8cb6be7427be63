package com.speedtong.sdk.debug;

import android.util.Log;

/**
 * Stand-in for the vendor VoIP SDK's logger: writes to the Android log.
 */
public class ECLog4Util {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
