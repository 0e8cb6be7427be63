/*
 * An endless ad carousel. It reports Integer.MAX_VALUE pages and maps page n to image n % size, so
 * swiping never reaches an end. The same views serve many pages, so instantiateItem detaches a
 * view before adding it, and destroyItem keeps a view that the current page still shows.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.weilian.plugins.video.widgets.WLAdvViewPager;
import com.solveren.weilian.plugins.video.widgets.WLVideoImageView;

import java.util.List;

/**
 * 首页广告轮播：页码一直增长，第position页显示第position % size张图
 */
public class AdPagerAdapter extends PagerAdapter {
	private WLAdvViewPager mViewPager;
	private List<WLVideoImageView> mImageViews;

	public AdPagerAdapter(WLAdvViewPager viewPager, List<WLVideoImageView> imageViews) {
		this.mViewPager = viewPager;
		this.mImageViews = imageViews;
	}

	public WLVideoImageView getViewByPosition(int position) {
		// With 3 images, pages 0, 3 and 6 all return image 0. The list must not be empty, since
		// its size is the divisor.
		return mImageViews.get(position % mImageViews.size());
	}

	@Override
	public int getCount() {
		// An empty list gives 0 pages, so the pager never asks for a position.
		return mImageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its view object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WLVideoImageView view = getViewByPosition(position);
		// 图片少于3张时同一个View会在相邻两页出现：先从原来的位置取下
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// The view is added to the container each time its page is created.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片少于3张时，离开的这一页的View可能正是当前页的：那时不取下
		if (mViewPager.getCurrentItem() % mImageViews.size() != position % mImageViews.size()) {
			// With 2 images and current page 5 (image 1), destroying page 3 (also image 1) is
			// skipped because that view is on screen, while destroying page 4 (image 0) removes
			// it.
			container.removeView((View) object);
		}
	}
}
