/*
 * Returns a random UUID created on the first call and stored in private shared preferences, so the
 * same value comes back until app data is cleared.
 */
package com.solveren.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUtils {
	private static final String PREFS_NAME = "common_device";
	private static final String KEY_UUID = "uuid";

	/**
	 * 设备标识：首次生成后保存，之后不变
	 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously before returning. The synchronized method stops two
			// concurrent first calls from creating different ids.
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
