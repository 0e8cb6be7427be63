/*
 * Callback pair for a comment request: success receives a list position and a ReviewInfo, and
 * failure receives nothing.
 */
package com.solveren.weilian.plugins.im.inter;

import com.solveren.weilian.plugins.im.models.ReviewInfo;

public interface IcommentRequestResultListener {
	/**
	 * Interface fields are implicitly static final, so this is a constant 0 that is unrelated to
	 * the position parameters below.
	 */
	int position = 0;

	public void commentSuccess(int position,ReviewInfo review);
	public void commentFaile();
}
