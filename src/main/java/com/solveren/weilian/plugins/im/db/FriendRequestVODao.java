/*
 * Maps FriendRequestVO objects to rows of FRIEND_REQUEST_VO for greenDAO. One column order is
 * shared by the Property ordinals, the CREATE TABLE statement, the 1-based bind indexes in
 * bindValues and the cursor offsets in readEntity, so all four must change together. Null fields
 * are left unbound and read back as null, and booleans are stored as 0 or 1 integers.
 */
package com.solveren.weilian.plugins.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solveren.weilian.plugins.im.models.FriendRequestVO;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FRIEND_REQUEST_VO (列名与FriendRequestManager中的原生SQL一致)
 */
public class FriendRequestVODao extends AbstractDao<FriendRequestVO, Long> {

	public static final String TABLENAME = "FRIEND_REQUEST_VO";

	public static class Properties {
		/**
		 * Each ordinal is the column's position relative to the cursor offset, and the last
		 * argument is its column name in SQL. Only Id is flagged as the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UserJid = new Property(1, String.class, "userJid", false, "USER_JID");
		public final static Property Owner = new Property(2, String.class, "owner", false, "OWNER");
		public final static Property Name = new Property(3, String.class, "name", false, "NAME");
		public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
		public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
		public final static Property Sendtime = new Property(6, String.class, "sendtime", false, "SENDTIME");
		public final static Property Receivetime = new Property(7, String.class, "receivetime", false, "RECEIVETIME");
		public final static Property Readed = new Property(8, Boolean.class, "readed", false, "READED");
		public final static Property Showable = new Property(9, Boolean.class, "showable", false, "SHOWABLE");
		public final static Property AcceptStatus = new Property(10, Integer.class, "acceptStatus", false, "ACCEPT_STATUS");
	}

	public FriendRequestVODao(DaoConfig config) {
		super(config);
	}

	public FriendRequestVODao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column names must match Properties. AUTOINCREMENT means SQLite never reuses the id of a
		// deleted row.
		db.execSQL("CREATE TABLE " + constraint + "'FRIEND_REQUEST_VO' (" //
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," //
				+ "'USER_JID' TEXT,'OWNER' TEXT,'NAME' TEXT,'DESCRIPTION' TEXT,'ICON_URL' TEXT," //
				+ "'SENDTIME' TEXT,'RECEIVETIME' TEXT,'READED' INTEGER,'SHOWABLE' INTEGER,'ACCEPT_STATUS' INTEGER);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND_REQUEST_VO'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FriendRequestVO entity) {
		// The statement is reused across entities, so bindings are cleared first. A null field
		// then stays SQL NULL instead of keeping the previous entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are the Property ordinal plus one, because SQLite parameters start at
			// 1. A null id is left unbound so SQLite assigns the next row id.
			stmt.bindLong(1, id);
		}
		bindString(stmt, 2, entity.getUserJid());
		bindString(stmt, 3, entity.getOwner());
		bindString(stmt, 4, entity.getName());
		bindString(stmt, 5, entity.getDescription());
		bindString(stmt, 6, entity.getIconUrl());
		bindString(stmt, 7, entity.getSendtime());
		bindString(stmt, 8, entity.getReceivetime());
		Boolean readed = entity.getReaded();
		if (readed != null) {
			// true is stored as 1 and false as 0; readEntity turns any nonzero value back into
			// true.
			stmt.bindLong(9, readed ? 1L : 0L);
		}
		Boolean showable = entity.getShowable();
		if (showable != null) {
			stmt.bindLong(10, showable ? 1L : 0L);
		}
		Integer acceptStatus = entity.getAcceptStatus();
		if (acceptStatus != null) {
			stmt.bindLong(11, acceptStatus);
		}
	}

	/**
	 * Binds nothing for null, so after clearBindings the column is written as NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the entity's window starting at offset, and a NULL _id
		// gives a null key.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public FriendRequestVO readEntity(Cursor cursor, int offset) {
		FriendRequestVO entity = new FriendRequestVO();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, FriendRequestVO entity, int offset) {
		// Reads eleven columns from offset onward. With offset 5, for example, the entity is read
		// from columns 5 through 15.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setUserJid(str(cursor, offset + 1));
		entity.setOwner(str(cursor, offset + 2));
		entity.setName(str(cursor, offset + 3));
		entity.setDescription(str(cursor, offset + 4));
		entity.setIconUrl(str(cursor, offset + 5));
		entity.setSendtime(str(cursor, offset + 6));
		entity.setReceivetime(str(cursor, offset + 7));
		// A stored 1 gives true, 0 gives false, and NULL stays null, so an unset flag survives a
		// round trip.
		entity.setReaded(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
		entity.setShowable(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
		entity.setAcceptStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
	}

	private static String str(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	protected Long updateKeyAfterInsert(FriendRequestVO entity, long rowId) {
		// The new SQLite row id is written back into the entity, so a later update of the same
		// object targets that row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(FriendRequestVO entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
