/*
 * Adds a public list of VideoInfo, named data, to the shared success and error fields.
 */
package com.solveren.weilian.plugins.video.models;

import com.solveren.weilian.plugins.video.response.BaseResponse;

import java.util.List;

/**
 * 视频列表
 */
public class VideoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public List<VideoInfo> data;
}
