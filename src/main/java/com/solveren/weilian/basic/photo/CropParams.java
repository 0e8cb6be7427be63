/*
 * Holds the settings CropHelper turns into intent extras; fields are public and meant to be
 * changed before the intents are built.
 */
package com.solveren.weilian.basic.photo;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 裁剪参数：拍照/裁剪结果都写入 uri
 */
public class CropParams {

	public static final String CROP_TYPE = "image/*";
	public static final String OUTPUT_FORMAT = "JPEG";
	public static final int DEFAULT_OUTPUT = 300;

	public Uri uri;
	public String type = CROP_TYPE;
	public String outputFormat = OUTPUT_FORMAT;
	public boolean crop = true;
	public boolean scale = true;
	public boolean returnData = false;
	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = DEFAULT_OUTPUT;
	public int outputY = DEFAULT_OUTPUT;

	public CropParams() {
		// Every instance points at the same crop_file.jpg in the external storage root, so each
		// crop overwrites the last.
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_file.jpg"));
	}
}
