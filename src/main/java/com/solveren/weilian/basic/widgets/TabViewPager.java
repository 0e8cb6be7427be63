/*
 * A ViewPager whose swiping can be switched off at runtime. Both touch hooks use the stock paging
 * logic only while slideFlag is true, so pages can still be changed in code.
 */
package com.solveren.weilian.basic.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的ViewPager
 */
public class TabViewPager extends ViewPager {

	private boolean slideFlag = true;

	public TabViewPager(Context context) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideFlag(boolean slideFlag) {
		this.slideFlag = slideFlag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while disabled leaves the gesture to child views instead of paging.
		return slideFlag && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slideFlag && super.onTouchEvent(ev);
	}
}
