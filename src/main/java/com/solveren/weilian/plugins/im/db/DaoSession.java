/*
 * Builds a greenDAO session over one SQLite database that holds a single DAO, for FriendRequestVO
 * rows. The constructor clones the shared DaoConfig for FriendRequestVODao, gives the clone an
 * identity scope of the requested type, builds the DAO on that clone and registers it. After
 * registration, the base session's generic entity methods send FriendRequestVO objects to that
 * DAO.
 */
package com.solveren.weilian.plugins.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.solveren.weilian.plugins.im.models.FriendRequestVO;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig friendRequestVODaoConfig;

	private final FriendRequestVODao friendRequestVODao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps the identity scope set up on the next line private to this session. If the
		// map has no entry for FriendRequestVODao, get returns null and the constructor throws.
		friendRequestVODaoConfig = daoConfigMap.get(FriendRequestVODao.class)
				.clone();
		friendRequestVODaoConfig.initIdentityScope(type);

		friendRequestVODao = new FriendRequestVODao(friendRequestVODaoConfig,
				this);

		registerDao(FriendRequestVO.class, friendRequestVODao);
	}

	public void clear() {
		// Empties the cache of already-loaded entity objects, so later loads build fresh objects
		// from the database; stored rows are left unchanged.
		friendRequestVODaoConfig.getIdentityScope().clear();
	}

	public FriendRequestVODao getFriendRequestVODao() {
		return friendRequestVODao;
	}

}
