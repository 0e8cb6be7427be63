/*
 * Holds one saved search as plain strings. VideoSearchHistoryDao fills it from a cursor and sets
 * its id after insert.
 */
package com.solveren.weilian.plugins.video.greenDaoDb;

/**
 * 表VIDEO_SEARCH_HISTORY的一行：搜索词与搜索时间
 */
public class VideoSearchHistory {
	/**
	 * Null before insert, so the AUTOINCREMENT key assigns it.
	 */
	private Long id;
	private String videoName;
	private String videoLastPlayedTime;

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
}
