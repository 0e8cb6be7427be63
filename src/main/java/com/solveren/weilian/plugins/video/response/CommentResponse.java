/*
 * Adds a public list of CommentItem, named data, to the shared response fields.
 */
package com.solveren.weilian.plugins.video.response;

import com.solveren.weilian.plugins.video.models.CommentItem;

import java.util.List;

/**
 * 视频评论列表
 */
public class CommentResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public List<CommentItem> data;
}
