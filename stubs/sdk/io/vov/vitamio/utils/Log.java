package io.vov.vitamio.utils;

/**
 * Stand-in for Vitamio's log helper: the message is a format string for the arguments that follow.
 */
public class Log {
	private static final String TAG = "Vitamio";

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, args.length == 0 ? msg : msg + " " + java.util.Arrays.toString(args));
	}
}
