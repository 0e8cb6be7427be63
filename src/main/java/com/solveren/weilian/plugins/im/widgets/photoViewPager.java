/*
 * A ViewPager that catches an IllegalArgumentException thrown while it decides whether to
 * intercept a touch. The bad event is dropped instead of crashing, and the pager does not take the
 * gesture.
 */
package com.solveren.weilian.plugins.im.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览ViewPager：忽略PhotoView多点缩放时ViewPager抛出的IllegalArgumentException
 */
public class photoViewPager extends ViewPager {

	public photoViewPager(Context context) {
		super(context);
	}

	public photoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not intercept, so the event continues to the
			// child.
			return false;
		}
	}
}
