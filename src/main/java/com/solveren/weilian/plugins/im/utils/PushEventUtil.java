/*
 * Keeps unread feed counters and the latest avatars in a private SharedPreferences file, so they
 * survive restarts. Each push raises a counter or overwrites an avatar, and clearUnReadEvent wipes
 * the whole file. Every write uses commit, which saves synchronously on the calling thread.
 */
package com.solveren.weilian.plugins.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 朋友圈推送未读记录（SharedPreferences）：新动态数及头像、新评论数及评论人头像
 */
public class PushEventUtil {

	private static final String PREFS = "im_push_event";
	private static final String KEY_EVENT_COUNT = "unread_event_count";
	private static final String KEY_EVENT_AVATAR = "unread_event_avatar";
	private static final String KEY_COMMENTS_COUNT = "unread_comments_count";
	private static final String KEY_COMMENTS_AVATAR = "unread_comments_avatar";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 新动态：计数加一并记下发布人头像 */
	public static void addUnReadEvent(Context context, String avatar) {
		// A missing count reads as 0, so the first event stores 1. Only the newest avatar is kept.
		SharedPreferences sp = prefs(context);
		sp.edit().putInt(KEY_EVENT_COUNT, sp.getInt(KEY_EVENT_COUNT, 0) + 1).putString(KEY_EVENT_AVATAR, avatar)
				.commit();
	}

	public static void increaseUnReadCommentsCount(Context context) {
		SharedPreferences sp = prefs(context);
		// Only the count changes here; saveCommentsUserAvatar stores the avatar in a separate
		// call.
		sp.edit().putInt(KEY_COMMENTS_COUNT, sp.getInt(KEY_COMMENTS_COUNT, 0) + 1).commit();
	}

	public static void saveCommentsUserAvatar(Context context, String avatar) {
		prefs(context).edit().putString(KEY_COMMENTS_AVATAR, avatar).commit();
	}

	/** 看过朋友圈后清空全部未读记录 */
	public static void clearUnReadEvent(Context context) {
		// clear removes every key in this file, including both counts and both avatars.
		prefs(context).edit().clear().commit();
	}
}
