/*
 * Lazily builds one process-wide DaoSession over the IM database and hands it out. The first
 * getInstance call opens the writable database, and later calls reuse the same session.
 */
package com.solveren.weilian.plugins.im.db;

import android.content.Context;

import com.solveren.weilian.plugins.im.IMApplication;

/**
 * IM本地数据库（IMApplication.IM_DATABASENAME）的单例入口
 */
public class DBManager {

	private static DBManager instance;

	private final DaoSession daoSession;

	private DBManager(Context context) {
		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, IMApplication.IM_DATABASENAME, null);
		daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton never holds on to the
			// Activity that first asked for it.
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}
