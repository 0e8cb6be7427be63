/*
 * A Serializable holder of one comment's author, date and text. Only the text has a getter; the
 * other fields are read directly.
 */
package com.solveren.weilian.plugins.video.models;

import java.io.Serializable;

/**
 * 一条视频评论
 */
public class CommentItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String createdBy;
	public String creationDate;
	public String comments;

	public String getComments() {
		return comments;
	}
}
