/*
 * Shows a list of image paths as swipeable, zoomable pages, with a row of dot indicators and a
 * loading overlay. The constructor stores the list and the two layouts, then builds one dot per
 * image; the host calls setCurrentPage on page changes to move the highlighted dot. Each page is
 * built lazily in instantiateItem, which rewrites the path into a URI the shared ImageLoader
 * accepts and shows or hides the overlay from its loading callbacks. The context must be an
 * Activity, since the dot spacing and the tap-to-close handler both cast it.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solveren.huanbao.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewAdapter extends PagerAdapter {
	private Context context;
	private List<String> picUrls;
	private LinearLayout indicatorLayout;
	private LinearLayout loadLayout;

	public PhotoViewAdapter(Context contexts, List<String> picUrl,
			LinearLayout indicatorLayout, LinearLayout loadlayout) {
		context = contexts;
		picUrls = picUrl;
		this.indicatorLayout = indicatorLayout;
		this.loadLayout = loadlayout;
		createPage(indicatorLayout);
	}

	/**
	 * 创建页数
	 * 
	 * @param page
	 */
	public void createPage(LinearLayout page) {
		// Dots are only built for two or more images, so a single image shows no indicator.
		if (picUrls == null || picUrls.size() <= 1) {
			return;
		}
		int spaceing = 20;
		// With spacing 20 and density 2.0 this gives 20 / 2 + 0.5 = 10.5, truncated to 10, for
		// each side margin.
		int leftmargin = PhotoViewAdapter.px2dip((Activity) context, spaceing);
		int rightmargin = PhotoViewAdapter
				.px2dip((Activity) context, spaceing);
		for (int i = 0; i < picUrls.size(); i++) {
			ImageView mImageView = new ImageView(context);
			LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mImageParams.leftMargin = leftmargin;
			mImageParams.rightMargin = rightmargin;
			// The first dot starts highlighted to match the pager's initial page 0.
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.im_indicator_focus_icon);
			} else {
				mImageView.setBackgroundResource(R.drawable.im_indicator_normal_icon);
			}
			mImageView.setLayoutParams(mImageParams);
			page.addView(mImageView);
		}
	}

	/**
	 * 设置当前页面位置
	 */
	public void setCurrentPage(int position) {
		// Highlights only the dot whose index equals position and resets every other child, so it
		// relies on the indicator layout holding exactly the ImageViews added by createPage.
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			ImageView mImageView = (ImageView) indicatorLayout.getChildAt(i);
			if (position == i) {
				mImageView.setBackgroundResource(R.drawable.im_indicator_focus_icon);
			} else {
				mImageView.setBackgroundResource(R.drawable.im_indicator_normal_icon);
			}
		}
	}

	@Override
	public int getCount() {
		return picUrls == null ? 0 : picUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		if (picUrls == null)
			return null;
		PhotoView photoView = new PhotoView(container.getContext());
		String tfp = picUrls.get(position);
		if (!TextUtils.isEmpty(tfp)) {
			if (tfp.contains("http://") || tfp.contains("https://")) {
			} else if (tfp.contains("drawable://")) {
				tfp = tfp.substring("drawable://".length());
				tfp = "drawable://"
						+ context.getResources().getIdentifier(tfp, "drawable",
								context.getPackageName());
			} else {
				tfp = "file://" + tfp;
			}

			// Cached in memory and on disk, with stub and empty-URI placeholders; the Handler is
			// created on the thread calling instantiateItem, so callbacks are posted back to it.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.im_pub_no_image)
					.showImageForEmptyUri(R.drawable.im_pub_no_image)
					.showImageOnFail(R.drawable.im_aio_image_fail_round)
					.resetViewBeforeLoading(false).cacheInMemory(true)
					.cacheOnDisc(true).handler(new Handler()).build();
			ImageLoader.getInstance().displayImage(tfp, photoView, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The overlay is shared by all pages, so whichever page finishes
							// loading last decides its final visibility.
							loadLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							FailReason.FailType failType = failReason.getType();
							switch (failType) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
							// Failure and completion both hide the overlay; cancellation leaves it
							// unchanged.
							loadLayout.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							loadLayout.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} else {
			// An empty path skips the loader and shows the failure image directly.
			photoView.setImageResource(R.drawable.im_aio_image_fail_round);
		}
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// A tap on any page closes the hosting activity.
				Activity at = (Activity) context;
				at.finish();
			}
		});
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added, since the object is that view.
		container.removeView((View) object);
	}

	public static DisplayMetrics getWindowSize(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Activity act, float pxValue) {
		// Divides by the display density and adds 0.5 before truncating to round to the nearest
		// int; with density 3.0, 20 px gives 6.67 + 0.5 = 7.17, so 7.
		float scale = PhotoViewAdapter.getWindowSize(act).density;
		return (int) (pxValue / scale + 0.5f);
	}
}
