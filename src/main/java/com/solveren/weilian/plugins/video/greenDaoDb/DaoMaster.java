/*
 * Builds the video database schema and hands out sessions over it. OpenHelper creates both tables
 * on first open, and it drops and rebuilds them when the schema number changes. The DaoMaster
 * constructor registers the two DAO classes so that newSession can give each session its own copy
 * of their configs.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 视频本地库的入口：建表（播放记录、搜索记录）并创建DaoSession
 */
public class DaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		VideoHistoryPlayDao.createTable(db, ifNotExists);
		VideoSearchHistoryDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		VideoHistoryPlayDao.dropTable(db, ifExists);
		VideoSearchHistoryDao.dropTable(db, ifExists);
	}

	public static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade throws away every stored play and search record instead of migrating
			// them.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(VideoHistoryPlayDao.class);
		registerDaoClass(VideoSearchHistoryDao.class);
	}

	public DaoSession newSession() {
		// The no-argument form uses a session identity scope, so a row loaded twice in one session
		// comes back as the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
