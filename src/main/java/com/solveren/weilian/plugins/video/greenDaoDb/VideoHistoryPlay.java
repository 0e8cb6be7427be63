/*
 * Holds one play-history row as plain strings. VideoHistoryPlayDao.readEntity fills it when
 * loading, and its bindValues reads it back when saving.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

/**
 * 表VIDEO_HISTORY_PLAY的一行：看过的节目、播到的位置（videoPlayTimes）与观看时间（videoLastPlayedTime）
 */
public class VideoHistoryPlay {
	/**
	 * Stays null until the row is inserted. A null id on insert lets the AUTOINCREMENT key choose
	 * the row id, and VideoHistoryPlayDao.updateKeyAfterInsert then writes that id here.
	 */
	private Long id;
	private String videoName;
	private String videoLastPlayedTime;
	private String videoProgramId;
	private String videoId;
	/**
	 * Kept as text to match its TEXT column, so callers must convert it to a number themselves.
	 */
	private String videoPlayTimes;
	private String videoImage;
	private String videoTitle;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoLastPlayedTime() {
		return videoLastPlayedTime;
	}

	public void setVideoLastPlayedTime(String videoLastPlayedTime) {
		this.videoLastPlayedTime = videoLastPlayedTime;
	}

	public String getVideoProgramId() {
		return videoProgramId;
	}

	public void setVideoProgramId(String videoProgramId) {
		this.videoProgramId = videoProgramId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoPlayTimes() {
		return videoPlayTimes;
	}

	public void setVideoPlayTimes(String videoPlayTimes) {
		this.videoPlayTimes = videoPlayTimes;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
}
