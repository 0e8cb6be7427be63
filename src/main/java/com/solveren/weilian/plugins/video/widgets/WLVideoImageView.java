/*
 * Thumbnail view that first resets to the bundled default image and then, for a non-empty URL,
 * hands itself to the shared Universal Image Loader singleton to fill it asynchronously. The
 * loader is set up here with a default configuration only when nothing else has set it up yet.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solveren.huanbao.R;

/**
 * 按网址异步加载的图片；加载前与失败时为默认图
 */
public class WLVideoImageView extends ImageView {

	public WLVideoImageView(Context context) {
		super(context);
	}

	public WLVideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageHttpUrl(String url) {
		// Set before anything else, so a reused view never keeps an older picture and an empty URL
		// leaves the default in place.
		setImageResource(R.drawable.video_skin_icon_thumb_default);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		// 图片加载器通常由IM插件初始化；视频页面先打开时在这里初始化
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		loader.displayImage(url, this);
	}
}
