/*
 * Builds the intents that take a photo, pick one from the gallery or crop an image, and routes
 * their results to a CropHandler. The caller starts the camera intent under REQUEST_CAMERA or the
 * gallery intent under REQUEST_CROP and forwards onActivityResult to handleResult. A camera result
 * starts a second, crop activity on the same CropParams uri, and a crop result ends in
 * onPhotoCropped with that uri, which decodeUriAsBitmap can then read.
 */
package com.solveren.weilian.basic.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 拍照 / 相册选图并裁剪：拍照(128)后再裁剪(127)，相册直接选图裁剪(127)，结果写入 CropParams.uri
 */
public class CropHelper {

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null).setType(params.type);
		return putCropExtras(intent, params);
	}

	public static Intent buildCropFromUriIntent(CropParams params) {
		// Crops the image already at params.uri; through putCropExtras the output is written back
		// to that same uri.
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, params.type);
		return putCropExtras(intent, params);
	}

	private static Intent putCropExtras(Intent intent, CropParams params) {
		// crop travels as the string "true" or "false", the other flags as booleans and ints;
		// default params ask for a 1:1, 300x300 crop.
		return intent.putExtra("crop", String.valueOf(params.crop))
				.putExtra("scale", params.scale)
				.putExtra("aspectX", params.aspectX)
				.putExtra("aspectY", params.aspectY)
				.putExtra("outputX", params.outputX)
				.putExtra("outputY", params.outputY)
				.putExtra("return-data", params.returnData)
				.putExtra("outputFormat", params.outputFormat)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null) {
			return;
		}
		// Cancel is reported for either request code; a result code that is neither OK nor
		// CANCELED is ignored.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
		} else if (resultCode == Activity.RESULT_OK) {
			CropParams params = handler.getCropParams();
			if (params == null) {
				handler.onCropFailed("CropHandler's params MUST NOT be null!");
				return;
			}
			switch (requestCode) {
			case REQUEST_CROP:
				handler.onPhotoCropped(params.uri);
				break;
			// The photo now sits at params.uri, so a crop of that uri starts, and its result comes
			// back here as REQUEST_CROP.
			case REQUEST_CAMERA:
				handler.getContext().startActivityForResult(buildCropFromUriIntent(params), REQUEST_CROP);
				break;
			}
		}
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		// Any exception, including a failed open or decode, is printed and turned into a null
		// result.
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
