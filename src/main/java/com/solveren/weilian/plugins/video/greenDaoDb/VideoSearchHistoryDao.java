/*
 * Maps VideoSearchHistory objects to the VIDEO_SEARCH_HISTORY table for greenDAO, keeping the same
 * column order in Properties, createTable, bindValues and readEntity. It also owns the
 * package-private str helper that VideoHistoryPlayDao uses to read nullable text columns.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VIDEO_SEARCH_HISTORY
 */
public class VideoSearchHistoryDao extends AbstractDao<VideoSearchHistory, Long> {

	public static final String TABLENAME = "VIDEO_SEARCH_HISTORY";

	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property VideoName = new Property(1, String.class, "videoName", false, "VIDEO_NAME");
		public final static Property VideoLastPlayedTime = new Property(2, String.class, "videoLastPlayedTime", false, "VIDEO_LAST_PLAYED_TIME");
	}

	public VideoSearchHistoryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'VIDEO_SEARCH_HISTORY' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'VIDEO_NAME' TEXT,'VIDEO_LAST_PLAYED_TIME' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_SEARCH_HISTORY'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, VideoSearchHistory entity) {
		// Reused statements keep old bindings, so they are cleared first; a null name or time then
		// ends up as SQL NULL.
		stmt.clearBindings();
		if (entity.getId() != null) {
			stmt.bindLong(1, entity.getId());
		}
		if (entity.getVideoName() != null) {
			stmt.bindString(2, entity.getVideoName());
		}
		if (entity.getVideoLastPlayedTime() != null) {
			stmt.bindString(3, entity.getVideoLastPlayedTime());
		}
	}

	/**
	 * Checks isNull first so a NULL cell returns null. The index is the absolute cursor column and
	 * already includes any offset.
	 */
	static String str(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public VideoSearchHistory readEntity(Cursor cursor, int offset) {
		VideoSearchHistory entity = new VideoSearchHistory();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, VideoSearchHistory entity, int offset) {
		// Columns are read at offset, offset plus one and offset plus two; with offset 0 these are
		// _id, VIDEO_NAME and VIDEO_LAST_PLAYED_TIME.
		entity.setId(readKey(cursor, offset));
		entity.setVideoName(str(cursor, offset + 1));
		entity.setVideoLastPlayedTime(str(cursor, offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(VideoSearchHistory entity, long rowId) {
		// Writes the generated row id back so the same object can later be updated or deleted.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(VideoSearchHistory entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write changes to an existing row by its key.
		return true;
	}
}
