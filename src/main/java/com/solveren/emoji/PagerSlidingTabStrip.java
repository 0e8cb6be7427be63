/*
 * Horizontally scrolling row of text tabs, one per page of the attached ViewPager, each labelled
 * with the adapter's page title. It registers itself as the pager's page-change listener, so a
 * page selection recolors the tabs and scrolls the strip to center the current tab. Tapping a tab
 * sets the pager's current item, and the highlight then comes back through that same listener.
 */
package com.solveren.emoji;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：每页一个标签（页标题），点击切换，当前页的标签高亮
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int SELECTED_COLOR = Color.parseColor("#FF2A8AD6");
	private static final int NORMAL_COLOR = Color.parseColor("#FF666666");
	private final LinearLayout tabs;
	private ViewPager pager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport together with weight-1 tabs spreads a few tabs across the full width.
		setFillViewport(true);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any page-change listener already set on the pager; the pager must already have
		// an adapter, because it is read right below.
		pager.setOnPageChangeListener(this);
		tabs.removeAllViews();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// Any old tabs were removed above, so calling this again rebuilds the row for the pager's
		// current page count.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Applies the initial highlight and scroll for the page already showing, since no
		// page-change event fires for it.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Aims the tab's center at the strip's center, e.g. tab left 300, width 100, strip
			// width 400 gives 300 - 150 = 150; HorizontalScrollView clamps targets that fall
			// outside its range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
