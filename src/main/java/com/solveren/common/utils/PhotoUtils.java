/*
 * Starts the camera or a content picker for an image and hands a listener the absolute path of a
 * file in the app's cache. takePicture and selectPicture keep the listener, and for the camera the
 * target file, in static fields. The host activity then has to pass its results to
 * onActivityResult, which uses the listener once and reports either a path or a cancel message. A
 * second request made before the result arrives overwrites the stored listener.
 */
package com.solveren.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 从相册选图，得到图片的本地路径。页面所在的 Activity 须在 onActivityResult 中调用 {@link #onActivityResult}。
 */
public class PhotoUtils {

	public static final int REQUEST_TAKE_PHOTO = 0x3101;
	public static final int REQUEST_SELECT_PHOTO = 0x3102;

	/**
	 * Set by each request and cleared by onActivityResult before it calls back, so a result
	 * reaches the listener at most once per request.
	 */
	private static OnPhotoResultListener listener;
	/**
	 * Written only by takePicture; a camera result reads it to report where the photo was written.
	 */
	private static File photoFile;

	public interface OnPhotoResultListener {
		void onPhotoResult(String imgPath);

		void onPhotoCancel(String message);
	}

	/**
	 * 拍照，照片写入缓存目录
	 */
	public static void takePicture(Activity activity, OnPhotoResultListener resultListener) {
		listener = resultListener;
		photoFile = newPhotoFile(activity);
		// 从 Android 7 起相机经本应用的 FileProvider 写入照片（不再交出文件路径），并得到写权限
		Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile) : Uri.fromFile(photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * 从相册选图，选中的图片复制到缓存目录
	 */
	public static void selectPicture(Activity activity, OnPhotoResultListener resultListener) {
		listener = resultListener;
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SELECT_PHOTO);
	}

	/**
	 * @return 是否为拍照/选图的结果
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Returning false lets the host handle its own request codes, and also results that arrive
		// when no request is pending.
		if ((requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_SELECT_PHOTO) || listener == null) {
			return false;
		}
		OnPhotoResultListener resultListener = listener;
		// Cleared before the callback, so a listener that starts a new request from inside the
		// callback keeps its new registration.
		listener = null;
		if (resultCode != Activity.RESULT_OK) {
			resultListener.onPhotoCancel("已取消");
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			resultListener.onPhotoResult(photoFile.getAbsolutePath());
		} else {
			File file = newPhotoFile(activity);
			try {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				resultListener.onPhotoResult(file.getAbsolutePath());
			} catch (Exception e) {
				resultListener.onPhotoCancel("图片读取失败");
			}
		}
		return true;
	}

	private static File newPhotoFile(Activity activity) {
		// getExternalCacheDir returns null when shared storage is unavailable; the internal cache
		// is the fallback.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		// Names come from the clock, so two files made within the same millisecond get the same
		// name.
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}
}
