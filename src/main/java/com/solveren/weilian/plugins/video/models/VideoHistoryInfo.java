/*
 * Wraps a VideoHistoryPlay row so a list of them can be sorted by last-played time. compareTo
 * turns each row's time string into milliseconds through Utility.dealTimeToMillis and orders the
 * rows ascending.
 */
package com.solveren.weilian.plugins.video.models;

import com.solveren.weilian.plugins.video.greenDaoDb.VideoHistoryPlay;
import com.solveren.weilian.plugins.video.utils.Utility;

public class VideoHistoryInfo implements Comparable<VideoHistoryInfo> {

	//封装VideoHistoryPlay,实现自定义排序
	public VideoHistoryPlay videoHistoryPlay;
	
	public VideoHistoryInfo(VideoHistoryPlay videoHistoryPlay){
		this.videoHistoryPlay = videoHistoryPlay;
	}

	public VideoHistoryPlay getVideoHistoryPlay() {
		return videoHistoryPlay;
	}

	public void setVideoHistoryPlay(VideoHistoryPlay videoHistoryPlay) {
		this.videoHistoryPlay = videoHistoryPlay;
	}

	@Override
	public int compareTo(VideoHistoryInfo another) {
		String lastPlayedTimeCurrentStr = videoHistoryPlay.getVideoLastPlayedTime();
		String lastPlayedTimeAnotherStr = another.getVideoHistoryPlay().getVideoLastPlayedTime();
		
		Long lastPlayedTimeCurrent = Utility.dealTimeToMillis(lastPlayedTimeCurrentStr);
		Long lastPlayedTimeAnother = Utility.dealTimeToMillis(lastPlayedTimeAnotherStr);
		
		// Compares the boxed Long values with equals, not ==, so equal times match by value; two
		// null results also count as equal.
		boolean sameTime = lastPlayedTimeCurrent == null ? lastPlayedTimeAnother == null : lastPlayedTimeCurrent.equals(lastPlayedTimeAnother);
		// Null sorts before any time; otherwise the larger value is greater, e.g. 2000 against
		// 1000 gives 1. Both wrapped rows must be non-null.
		return sameTime ? 0 : (lastPlayedTimeCurrent == null ? -1 : (lastPlayedTimeAnother == null ? 1 : ((lastPlayedTimeCurrent > lastPlayedTimeAnother) ? 1:-1)));
		
	}
	
}
