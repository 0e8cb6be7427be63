/*
 * Maps VideoHistoryPlay objects to the VIDEO_HISTORY_PLAY table for greenDAO. Properties gives
 * each field its column index and name, and DaoMaster calls createTable and dropTable. bindValues
 * and readEntity convert fields in the same column order, so a new field must go in the same
 * position in all four places.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VIDEO_HISTORY_PLAY
 */
public class VideoHistoryPlayDao extends AbstractDao<VideoHistoryPlay, Long> {

	public static final String TABLENAME = "VIDEO_HISTORY_PLAY";

	public static class Properties {
		/**
		 * The Property ordinals are the column positions that bindValues (ordinal plus one) and
		 * readEntity (offset plus ordinal) rely on.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property VideoName = new Property(1, String.class, "videoName", false, "VIDEO_NAME");
		public final static Property VideoProgramId = new Property(2, String.class, "videoProgramId", false, "VIDEO_PROGRAM_ID");
		public final static Property VideoId = new Property(3, String.class, "videoId", false, "VIDEO_ID");
		public final static Property VideoLastPlayedTime = new Property(4, String.class, "videoLastPlayedTime", false, "VIDEO_LAST_PLAYED_TIME");
		public final static Property VideoPlayTimes = new Property(5, String.class, "videoPlayTimes", false, "VIDEO_PLAY_TIMES");
		public final static Property VideoImage = new Property(6, String.class, "videoImage", false, "VIDEO_IMAGE");
		public final static Property VideoTitle = new Property(7, String.class, "videoTitle", false, "VIDEO_TITLE");
	}

	public VideoHistoryPlayDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'VIDEO_HISTORY_PLAY' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'VIDEO_NAME' TEXT,'VIDEO_PROGRAM_ID' TEXT,'VIDEO_ID' TEXT,"
				+ "'VIDEO_LAST_PLAYED_TIME' TEXT,'VIDEO_PLAY_TIMES' TEXT,'VIDEO_IMAGE' TEXT,'VIDEO_TITLE' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_HISTORY_PLAY'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, VideoHistoryPlay entity) {
		// Clearing first matters because statements are reused: a field left null stays unbound
		// and is stored as NULL, instead of keeping the previous entity's value.
		stmt.clearBindings();
		if (entity.getId() != null) {
			// A null id leaves parameter 1 unbound, so the AUTOINCREMENT key assigns the next row
			// id.
			stmt.bindLong(1, entity.getId());
		}
		// The array follows the column order, not the field order of VideoHistoryPlay. For
		// example, videoName at index 0 binds parameter 2 and videoTitle at index 6 binds
		// parameter 8.
		String[] values = {entity.getVideoName(), entity.getVideoProgramId(), entity.getVideoId(),
				entity.getVideoLastPlayedTime(), entity.getVideoPlayTimes(), entity.getVideoImage(), entity.getVideoTitle()};
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				stmt.bindString(i + 2, values[i]);
			}
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public VideoHistoryPlay readEntity(Cursor cursor, int offset) {
		VideoHistoryPlay entity = new VideoHistoryPlay();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, VideoHistoryPlay entity, int offset) {
		entity.setId(readKey(cursor, offset));
		// Uses the null-aware string reader from VideoSearchHistoryDao, so a NULL column comes
		// back as null rather than as a string.
		entity.setVideoName(VideoSearchHistoryDao.str(cursor, offset + 1));
		entity.setVideoProgramId(VideoSearchHistoryDao.str(cursor, offset + 2));
		entity.setVideoId(VideoSearchHistoryDao.str(cursor, offset + 3));
		entity.setVideoLastPlayedTime(VideoSearchHistoryDao.str(cursor, offset + 4));
		entity.setVideoPlayTimes(VideoSearchHistoryDao.str(cursor, offset + 5));
		entity.setVideoImage(VideoSearchHistoryDao.str(cursor, offset + 6));
		entity.setVideoTitle(VideoSearchHistoryDao.str(cursor, offset + 7));
	}

	@Override
	protected Long updateKeyAfterInsert(VideoHistoryPlay entity, long rowId) {
		// Copies the new row id onto the object so that a later update or delete targets that row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(VideoHistoryPlay entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
