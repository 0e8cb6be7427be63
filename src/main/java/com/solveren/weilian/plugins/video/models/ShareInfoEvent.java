/*
 * An event wrapping one VideoInfo that is set in the constructor and never changed.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 详情页当前显示的视频（分享用）
 */
public class ShareInfoEvent {
	private VideoInfo videoInfo;

	public ShareInfoEvent(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
}
