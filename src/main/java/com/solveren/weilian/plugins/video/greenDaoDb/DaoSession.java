/*
 * Builds one DAO per table from the configs that DaoMaster registered, and registers each DAO
 * against its entity class so generic session calls can find it. DBManager keeps a single session
 * for the whole process.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 播放记录与搜索记录两个DAO；同一行在会话内是同一个对象（播放记录的选中按对象比较）
 */
public class DaoSession extends AbstractDaoSession {

	private final VideoHistoryPlayDao videoHistoryPlayDao;
	private final VideoSearchHistoryDao videoSearchHistoryDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// The shared config is cloned before its identity scope is set, so separate sessions do
		// not share a cache of loaded entities.
		DaoConfig historyConfig = daoConfigMap.get(VideoHistoryPlayDao.class).clone();
		historyConfig.initIdentityScope(type);
		videoHistoryPlayDao = new VideoHistoryPlayDao(historyConfig, this);
		registerDao(VideoHistoryPlay.class, videoHistoryPlayDao);

		DaoConfig searchConfig = daoConfigMap.get(VideoSearchHistoryDao.class).clone();
		searchConfig.initIdentityScope(type);
		videoSearchHistoryDao = new VideoSearchHistoryDao(searchConfig, this);
		registerDao(VideoSearchHistory.class, videoSearchHistoryDao);
	}

	public VideoHistoryPlayDao getVideoHistoryPlayDao() {
		return videoHistoryPlayDao;
	}

	public VideoSearchHistoryDao getVideoSearchHistoryDao() {
		return videoSearchHistoryDao;
	}
}
