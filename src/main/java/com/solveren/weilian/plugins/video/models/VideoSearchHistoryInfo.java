/*
 * Wraps a VideoSearchHistory row to give it a natural order by its stored time string, with the
 * same comparison rules as VideoHistoryInfo; DBTools uses it to sort search history.
 */
package com.solveren.weilian.plugins.video.models;

import com.solveren.weilian.plugins.video.greenDaoDb.VideoSearchHistory;
import com.solveren.weilian.plugins.video.utils.Utility;

public class VideoSearchHistoryInfo implements Comparable<VideoSearchHistoryInfo> {

	
	/**
	 * The field name videoSearchHisoty is kept as spelled in its getter and setter too.
	 */
	public VideoSearchHistory videoSearchHisoty;

	public VideoSearchHistoryInfo(VideoSearchHistory videoSearchHisoty) {
		super();
		this.videoSearchHisoty = videoSearchHisoty;
	}

	public VideoSearchHistory getVideoSearchHisoty() {
		return videoSearchHisoty;
	}

	public void setVideoSearchHisoty(VideoSearchHistory videoSearchHisoty) {
		this.videoSearchHisoty = videoSearchHisoty;
	}
	
	@Override
	public int compareTo(VideoSearchHistoryInfo another) {
		String lastPlayedTimeCurrentStr = videoSearchHisoty.getVideoLastPlayedTime();
		String lastPlayedTimeAnotherStr = another.getVideoSearchHisoty().getVideoLastPlayedTime();
		
		Long lastPlayedTimeCurrent = Utility.dealTimeToMillis(lastPlayedTimeCurrentStr);
		Long lastPlayedTimeAnother = Utility.dealTimeToMillis(lastPlayedTimeAnotherStr);
		
		// Boxed Longs are compared with equals, so equal times match by value, and two null
		// results count as equal and return 0.
		boolean sameTime = lastPlayedTimeCurrent == null ? lastPlayedTimeAnother == null : lastPlayedTimeCurrent.equals(lastPlayedTimeAnother);
		// Null sorts first; otherwise ascending by milliseconds, e.g. 500 against 1000 gives -1.
		// Both wrapped rows must be non-null.
		return sameTime ? 0 : (lastPlayedTimeCurrent == null ? -1 : (lastPlayedTimeAnother == null ? 1 : ((lastPlayedTimeCurrent > lastPlayedTimeAnother) ? 1:-1)));
		
	}
}
