/*
 * Shows long toasts by delegating to the core NToast and adds nothing of its own.
 */
package com.solveren.weilian.plugins.im.utils;

import android.content.Context;

/**
 * IM插件提示，同com.sd.core.utils.NToast
 */
public class NToast {

	public static void longToast(Context context, String text) {
		com.sd.core.utils.NToast.longToast(context, text);
	}
}
