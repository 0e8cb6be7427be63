/*
 * CropHelper.handleResult calls this: it supplies the crop parameters and host activity and
 * receives the outcome.
 */
package com.solveren.weilian.basic.photo;

import android.app.Activity;
import android.net.Uri;

/**
 * 裁剪结果回调（CropHelper.handleResult）
 */
public interface CropHandler {

	void onPhotoCropped(Uri uri);

	void onCropCancel();

	void onCropFailed(String message);

	CropParams getCropParams();

	Activity getContext();
}
