/*
 * Reads the running app's versionName from the package manager, and returns an empty string if its
 * own package cannot be found.
 */
package com.solveren.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * 当前应用的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
