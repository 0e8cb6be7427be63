/*
 * Lazily opens the video database once per process and hands out one shared DaoSession, so every
 * caller uses the same DAOs and the same identity scope.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

import android.content.Context;

import com.solveren.weilian.Constants;

/**
 * 视频本地数据库（Constants.VideoConstans.DB_NAME）的单例入口
 */
public class DBManager {

	private static DBManager instance;

	private final DaoSession daoSession;

	private DBManager(Context context) {
		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, Constants.VideoConstans.DB_NAME, null);
		daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the singleton does not hold on to whichever
			// component called it first.
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}
