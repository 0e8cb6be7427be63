/*
 * One callback that receives the id string whose related videos are wanted.
 */
package com.solveren.weilian.plugins.video.listeners;

/**
 * 详情加载后取该视频的相关视频
 */
public interface GetVideoRelateListener {
	void getVideoRelate(String videoId);
}
