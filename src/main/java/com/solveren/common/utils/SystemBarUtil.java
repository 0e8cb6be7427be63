/*
 * Constructing an instance is its whole effect: on API 19 and above the activity window gets the
 * translucent status flag, and on older versions nothing changes.
 */
package com.solveren.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏：4.4及以上设为透明状态栏，由页面自行下移顶部栏（见setTopBarHeight）
 */
public class SystemBarUtil {

	public SystemBarUtil(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
