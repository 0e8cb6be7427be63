/*
 * One callback that receives a single id string to load details for.
 */
package com.solveren.weilian.plugins.video.listeners;

/**
 * 相关视频点击后按节目id重新加载详情
 */
public interface GetVideoInfoListener {
	void getVideoInfoWithId(String videoId);
}
