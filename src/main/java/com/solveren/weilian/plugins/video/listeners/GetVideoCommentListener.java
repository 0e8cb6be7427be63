/*
 * One callback that receives a video id and a user id, both as strings.
 */
package com.solveren.weilian.plugins.video.listeners;

/**
 * 详情加载后取该视频的评论
 */
public interface GetVideoCommentListener {
	void GetVideoCommentWithId(String videoId, String userId);
}
