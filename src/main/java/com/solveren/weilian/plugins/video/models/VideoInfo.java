/*
 * A Serializable holder of one video's ids, names, image and source paths, cast, score, length and
 * description, all as strings. The fields are public, and only five of them have getters.
 */
package com.solveren.weilian.plugins.video.models;

import java.io.Serializable;

/**
 * 一个视频（节目的一集）
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String videoId;
	public String videoName;
	public String videoTitle;
	public String programId;
	public String videoImgPath;
	public String videoSourcePath;
	public String leadingRole;
	public String videoAvgScore;
	public String videoTimeLength;
	public String videoDescribe;

	public String getVideoId() {
		return videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getProgramId() {
		return programId;
	}

	public String getVideoImgPath() {
		return videoImgPath;
	}
}
