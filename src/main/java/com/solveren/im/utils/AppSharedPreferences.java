/*
 * Keeps one instance bound to the application context and reads and writes strings in a single
 * private preferences file. SEIMSdkHelper's property methods go through this class.
 */
package com.solveren.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's whole preference store: string values under string keys.
 */
public class AppSharedPreferences {
	private static final String PREFS_NAME = "weilian_preferences";
	private static AppSharedPreferences instance;
	private final Context context;
	private final SharedPreferences preferences;

	private AppSharedPreferences(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AppSharedPreferences getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Only the application context is stored, so no activity is held. A different application
		// context rebuilds the instance.
		if (instance == null || instance.context != app) {
			instance = new AppSharedPreferences(app);
		}
		return instance;
	}

	public void set(String key, String value) {
		// commit writes to disk synchronously before returning.
		preferences.edit().putString(key, value).commit();
	}

	public String get(String key) {
		// Returns null for a key that was never set.
		return preferences.getString(key, null);
	}
}
