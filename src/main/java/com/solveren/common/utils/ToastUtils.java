/*
 * Thin wrapper that shows a short-duration toast with the given text from any context.
 */
package com.solveren.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 显示短提示
	 */
	public static void displayToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
