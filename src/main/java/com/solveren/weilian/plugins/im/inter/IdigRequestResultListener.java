/*
 * Callback pair for a dig request: both outcomes report a list position, and success also passes a
 * ReviewInfo.
 */
package com.solveren.weilian.plugins.im.inter;

import com.solveren.weilian.plugins.im.models.ReviewInfo;

public interface IdigRequestResultListener {
	/**
	 * Implicitly static final, so this constant 0 is unrelated to the position parameters below.
	 */
	int position = 0;

	public void digSuccess(int position,ReviewInfo review);
	public void digFaile(int position);
}
