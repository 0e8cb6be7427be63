/*
 * Gives the banner pager a setScrollable switch that passes its value straight to the slide flag
 * inherited from TabViewPager, keeping no state of its own.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solveren.weilian.basic.widgets.TabViewPager;

/**
 * 广告栏ViewPager：不可滑动时不处理触摸
 */
public class WLAdvViewPager extends TabViewPager {

	public WLAdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		setSlideFlag(scrollable);
	}
}
