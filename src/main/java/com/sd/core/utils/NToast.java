/*
 * Static shortcuts that create and immediately show a Toast from a string resource or plain text.
 * shortToast and longToast fix the duration, and showToast takes it from the caller. Call them
 * from a thread with a Looper, normally the main thread.
 */
package com.sd.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class NToast {

	public static void shortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void longToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void longToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
