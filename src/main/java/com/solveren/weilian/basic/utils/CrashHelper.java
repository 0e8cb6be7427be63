/*
 * Installed by init as the process default handler, it appends each uncaught exception, with the
 * time and thread name, to crash.log in the app's files directory, then passes it to the handler
 * that was default before.
 */
package com.solveren.weilian.basic.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes an uncaught exception to files/crash.log, then hands it on to the handler that was
 * installed before.
 */
public class CrashHelper implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHelper";
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHelper(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.previous = previous;
	}

	public static void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init does nothing, so the handler never wraps itself.
		if (current instanceof CrashHelper) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHelper(context, current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// true opens in append mode, keeping logs of earlier crashes.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
		// With no earlier handler the exception ends here, after logging.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
