/*
 * An event pairing one VideoHistoryPlay with its new selected state, both fixed at construction.
 */
package com.solveren.weilian.plugins.video.models;

import com.solveren.weilian.plugins.video.greenDaoDb.VideoHistoryPlay;

/**
 * 编辑播放记录时一行的选中状态变了
 */
public class VideoHistoryEvent {
	private VideoHistoryPlay videoHistoryPlay;
	private boolean selected;

	/**
	 * Stores the reference it is given, not a copy.
	 */
	public VideoHistoryEvent(VideoHistoryPlay videoHistoryPlay, boolean selected) {
		this.videoHistoryPlay = videoHistoryPlay;
		this.selected = selected;
	}

	public VideoHistoryPlay getVideoHistoryPlay() {
		return videoHistoryPlay;
	}

	public boolean isSelected() {
		return selected;
	}
}
