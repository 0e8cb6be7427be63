/*
 * A process-wide singleton that keeps added activities in insertion order, so callers can finish
 * every instance of one class or every tracked activity. Each activity stays referenced until
 * removeActivity, finishActivity or exit drops it.
 */
package com.sd.core.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的Activity列表，用于按类关闭或全部退出
 */
public class ActivityPageManager {
	private static ActivityPageManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityPageManager getInstance() {
		if (instance == null) {
			instance = new ActivityPageManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are skipped, so each activity is finished only once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭该类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy so that entries can be removed from activities during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 关闭所有Activity
	 */
	public void exit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
