/*
 * Builds each ImageLoader option set on first request and caches it in a static field, so all
 * callers share one instance per kind; synchronized getters stop two threads from both building.
 */
package com.solveren.weilian.basic.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solveren.huanbao.R;

/**
 * ImageLoader 显示参数：头像（大/中/小）和消息图片
 */
public class DisplayImageOptionsUtil {

	private static DisplayImageOptions avatarLarge, avatarNormal, avatarSmall, messageImage;

	/**
	 * One drawable serves loading, empty url and failure; images are cached in memory and on disk,
	 * rotated by EXIF data and decoded as RGB_565 at two bytes per pixel, with no alpha.
	 */
	private static DisplayImageOptions build(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static synchronized DisplayImageOptions getUserAvatarLargeDisplayIO() {
		if (avatarLarge == null) {
			avatarLarge = build(R.drawable.basic_skin_icon_default_avatar_large);
		}
		return avatarLarge;
	}

	public static synchronized DisplayImageOptions getUserAvatarNormalDisplayIO() {
		if (avatarNormal == null) {
			avatarNormal = build(R.drawable.basic_skin_icon_default_avatar_normal);
		}
		return avatarNormal;
	}

	public static synchronized DisplayImageOptions getUserAvatarSmallDisplayIO() {
		if (avatarSmall == null) {
			avatarSmall = build(R.drawable.basic_skin_icon_default_avatar_small);
		}
		return avatarSmall;
	}

	public static synchronized DisplayImageOptions getMessageImageFileDisplayIO() {
		if (messageImage == null) {
			messageImage = build(R.drawable.im_aio_image_fail_round);
		}
		return messageImage;
	}
}
