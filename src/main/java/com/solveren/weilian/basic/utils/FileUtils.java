/*
 * Saves bitmaps as JPEG files under one directory held by a process-wide instance.
 * getInstance(dir) always replaces that instance, and getInstance() returns the latest one, or
 * null if no directory was ever given.
 */
package com.solveren.weilian.basic.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件保存工具：getInstance(dir) 指定保存目录，之后 getInstance() 沿用该目录
 */
public class FileUtils {

	private static FileUtils instance;
	private final String dir;

	private FileUtils(String dir) {
		// A missing separator is added, so "/sdcard/a" and "/sdcard/a/" both give
		// "/sdcard/a/x.jpg" for x.jpg.
		this.dir = dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	public static synchronized FileUtils getInstance(String dir) {
		instance = new FileUtils(dir);
		return instance;
	}

	public static synchronized FileUtils getInstance() {
		return instance;
	}

	public String getFilePath(String fileName) {
		return dir + fileName;
	}

	/**
	 * 以JPEG格式保存图片
	 * 
	 * @return 是否保存成功
	 */
	public boolean saveFile(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(getFilePath(fileName));
		// Creates missing folders, including any named inside fileName.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100; the result is compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
