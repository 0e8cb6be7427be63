/*
 * Mutable bundle of a comment request's inputs together with the listener to notify; position has
 * the same int type as the first argument of commentSuccess.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.plugins.im.inter.IcommentRequestResultListener;

public class CommentRequestParm {
	public IcommentRequestResultListener commentRequesReuslttList;
	public String socialId;
	public int position;
	public String commentContent;
}
