/*
 * Holds a live channel's stream URL, id and name, set once in the constructor with no setters.
 * Only the name has a getter.
 */
package com.solveren.weilian.plugins.video.event;

/**
 * 直播播放器所播的频道
 */
public class VideoPlayEvent {
	private String urlVideo;
	private String channelId;
	private String channelName;

	public VideoPlayEvent(String urlVideo, String channelId, String channelName) {
		this.urlVideo = urlVideo;
		this.channelId = channelId;
		this.channelName = channelName;
	}

	public String getChannelName() {
		return channelName;
	}
}
