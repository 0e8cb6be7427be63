/*
 * Stores and reads two local history tables, video plays and search terms, through greenDAO DAOs
 * taken from the DBManager session when the object is built. Writes are upserts keyed on one
 * column: program id for plays and video name for searches. A repeated call therefore refreshes
 * the first matching row instead of adding another. Every write catches any exception, prints it
 * and returns false, otherwise true. The convert methods read through the getAll methods, which
 * return null for an empty table, then wrap each row and sort the result by its last-played time
 * string.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

import android.content.Context;

import com.solveren.weilian.plugins.video.models.VideoHistoryInfo;
import com.solveren.weilian.plugins.video.models.VideoSearchHistoryInfo;
import com.solveren.weilian.plugins.video.utils.Utility;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBTools {

	private static final String TAG = DBTools.class.getSimpleName();
	private Context mContext;
	private VideoHistoryPlayDao mVideoHistoryPlayDao;
	private VideoSearchHistoryDao mVideoSearchHistoryDao;

	/**
	 * DBManager.getInstance is called once for each DAO with the same context; nothing here
	 * catches a failure, so it propagates out of the constructor.
	 */
	public DBTools(Context context) {
		mContext = context;
		mVideoHistoryPlayDao = DBManager.getInstance(context).getDaoSession().getVideoHistoryPlayDao();

		mVideoSearchHistoryDao = DBManager.getInstance(context).getDaoSession().getVideoSearchHistoryDao();

	}

	/**
	 * 记录视频播放的历史信息
	 */

	public boolean addVideoHistory(String videoName, String videoImg, String videoProgramId, String videoId, String playedTime, String playDate, String title) {

		boolean result = false;
		try {
			VideoHistoryPlay videoHistoryPlay = new VideoHistoryPlay();
			// Looks up existing rows by program id; only the first match is updated, so any other
			// rows with the same id stay untouched.
			QueryBuilder<VideoHistoryPlay> qb = mVideoHistoryPlayDao.queryBuilder();
			qb.where(VideoHistoryPlayDao.Properties.VideoProgramId.eq(videoProgramId));
			List<VideoHistoryPlay> list = qb.list();

			if (null != list && list.size() > 0) {
				// playDate is written to the last-played-time column, which VideoHistoryInfo
				// parses for sorting, while playedTime goes to the play-times column.
				videoHistoryPlay = list.get(0);
				videoHistoryPlay.setVideoName(videoName);
				videoHistoryPlay.setVideoProgramId(videoProgramId);
				videoHistoryPlay.setVideoId(videoId);
				videoHistoryPlay.setVideoLastPlayedTime(playDate);
				videoHistoryPlay.setVideoPlayTimes(playedTime);
				videoHistoryPlay.setVideoImage(videoImg);
				videoHistoryPlay.setVideoTitle(title);

				// update works on the loaded entity, which carries its primary key, so the values
				// set above overwrite that stored row.
				mVideoHistoryPlayDao.update(videoHistoryPlay);
			}
			else {
				videoHistoryPlay = new VideoHistoryPlay();
				videoHistoryPlay.setVideoName(videoName);
				videoHistoryPlay.setVideoProgramId(videoProgramId);
				videoHistoryPlay.setVideoId(videoId);
				videoHistoryPlay.setVideoLastPlayedTime(playDate);
				videoHistoryPlay.setVideoPlayTimes(playedTime);
				videoHistoryPlay.setVideoImage(videoImg);
				videoHistoryPlay.setVideoTitle(title);

				mVideoHistoryPlayDao.insert(videoHistoryPlay); 
			}

			// Reached only when the query and the write both finish without throwing; any failure
			// leaves result false.
			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除视频播放的历史记录
	 * 
	 * @param videoName
	 */
	public boolean deleteVideoHistory(String videoName) {

		boolean result = false;
		try {
			QueryBuilder<VideoHistoryPlay> qb = mVideoHistoryPlayDao.queryBuilder();
			// Deletes every row whose video name equals the argument, which can span several
			// program ids, since addVideoHistory keys rows on program id instead.
			DeleteQuery<VideoHistoryPlay> bd = qb.where(VideoHistoryPlayDao.Properties.VideoName.eq(videoName)).buildDelete(); 
			// Runs the SQL delete without detaching entities from greenDAO's identity scope, so
			// previously loaded objects for these rows can still sit in the session cache.
			bd.executeDeleteWithoutDetachingEntities();
			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除所有视频播放历史
	 */
	public boolean deleteAllVideoHistorys() {
		boolean result = false;
		try {
			// Clears the whole play table in one call.
			mVideoHistoryPlayDao.deleteAll();
			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 取得所有视频历史数据
	 * 
	 * @return List<VideoHistoryPlay>
	 */
	public List<VideoHistoryPlay> getAllVideoHistoryPlays() {
		List<VideoHistoryPlay> videoPlays = mVideoHistoryPlayDao.loadAll();

		// An empty table yields null instead of an empty list, so callers must null-check; the
		// convert method below does.
		if (null != videoPlays && videoPlays.size() > 0) {
			return videoPlays;
		} else {
			return null;
		}
	}

	/**
	 * 将历史数据转换为Videolist
	 */

	public List<VideoHistoryInfo> convertToVideoHistoryInfos() {

		List<VideoHistoryPlay> videoHistoryInfos = getAllVideoHistoryPlays();
		List<VideoHistoryInfo> videoHistorys = new ArrayList<VideoHistoryInfo>();
		if (null != videoHistoryInfos && videoHistoryInfos.size() > 0) {

			for (VideoHistoryPlay videoHistoryPlay : videoHistoryInfos) {

				VideoHistoryInfo videoHistoryInfo = new VideoHistoryInfo(videoHistoryPlay);
				videoHistorys.add(videoHistoryInfo);
			}
			// Sorts ascending by parsed last-played time: an entry at 1000 ms compares as 1
			// against one at 500 ms, so it lands after it; entries whose time converts to null
			// come first.
			Collections.sort(videoHistorys);// 排序
		}

		return videoHistorys;

	}

	/**
	 * 添加搜索记录
	 * 
	 * @param videoName
	 */
	public boolean addVideoSearchHistory(String videoName) {
		boolean result = false;

		try {
			// The search time is taken now and formatted to a string, the form that compareTo
			// later passes to Utility.dealTimeToMillis.
			long time = Utility.getCurrentTimeInMilis();
			String addDate = Utility.dateStrForTime(time);
			VideoSearchHistory videoSearchHitory = new VideoSearchHistory();
			QueryBuilder<VideoSearchHistory> qb = mVideoSearchHistoryDao.queryBuilder();
			// Matching is by exact name, so searching the same term again only refreshes its time.
			qb.where(VideoSearchHistoryDao.Properties.VideoName.eq(videoName));
			List<VideoSearchHistory> list = qb.list();

			if (null != list && list.size() > 0) {
				videoSearchHitory = list.get(0);
				videoSearchHitory.setVideoName(videoName);
				videoSearchHitory.setVideoLastPlayedTime(addDate);

				mVideoSearchHistoryDao.update(videoSearchHitory);
			}
			else {
				videoSearchHitory = new VideoSearchHistory();
				videoSearchHitory.setVideoName(videoName);
				videoSearchHitory.setVideoLastPlayedTime(addDate);

				mVideoSearchHistoryDao.insert(videoSearchHitory);
			}

			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除某一个搜索条目
	 * 
	 * @param videoName
	 */
	public boolean deleteVideoSearchHistory(String videoName) {

		boolean result = false;
		try {
			QueryBuilder<VideoSearchHistory> qb = mVideoSearchHistoryDao.queryBuilder();
			DeleteQuery<VideoSearchHistory> bd = qb.where(VideoSearchHistoryDao.Properties.VideoName.eq(videoName)).buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
			//执行删除语句, 注意这时列表中的对象不会被删除, 列表相当于旧实体的缓存
			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 删除所有的搜索条目
	 */
	public boolean deleteAllSearchVideoHistorys() {
		boolean result = false;
		try {
			mVideoSearchHistoryDao.deleteAll();
			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取得所有的搜索记录
	 */
	public List<VideoSearchHistory> getAllVideoSearchHistory() {
		List<VideoSearchHistory> videoSearchHistorys = mVideoSearchHistoryDao.loadAll();

		// Same null-for-empty rule as getAllVideoHistoryPlays.
		if (null != videoSearchHistorys && videoSearchHistorys.size() > 0) {
			return videoSearchHistorys;
		} else {
			return null;
		}
	}

	/**
	 * 将数据库中的搜索记录转换为videosearchlist
	 */
	public List<VideoSearchHistoryInfo> convertToVideoSearchHistoryInfos() {

		List<VideoSearchHistory> videoSearchHistorys = getAllVideoSearchHistory();
		List<VideoSearchHistoryInfo> videoSearchHistoryInfos = new ArrayList<VideoSearchHistoryInfo>();
		// For an empty table the method returns an empty list, never null.
		if (null != videoSearchHistorys && videoSearchHistorys.size() > 0) {

			for (VideoSearchHistory videoSearchHistory : videoSearchHistorys) {

				VideoSearchHistoryInfo videoSearchHistoryInfo = new VideoSearchHistoryInfo(videoSearchHistory);
				videoSearchHistoryInfos.add(videoSearchHistoryInfo);
			}
			// Ascending by time, so older searches come first.
			Collections.sort(videoSearchHistoryInfos);// 排序
		}

		return videoSearchHistoryInfos;

	}
}
