/*
 * Stores one Java-serialized object per key as a file under object_cache in the app's cache
 * directory, and reads or deletes it by the same key. All three methods synchronize on the class,
 * so calls within this process never overlap. Failures are logged and swallowed.
 */
package com.sd.core.common;

import com.sd.core.utils.NLog;
import com.solveren.weilian.WeiLian;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 磁盘缓存：按key保存可序列化对象（应用缓存目录下）
 */
public class CacheManager {
	private static final String TAG = CacheManager.class.getSimpleName();
	private static final String DIR = "object_cache";

	private static File getFile(String key) {
		File dir = new File(WeiLian.getInstance().getCacheDir(), DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The key is used directly as the file name, so it must be a single valid path segment.
		return new File(dir, key);
	}

	public static synchronized void writeObject(Object obj, String key) {
		if (obj == null || key == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			NLog.e(TAG, "writeObject " + key + ": " + e);
		}
	}

	/**
	 * @return 缓存的对象，没有时为null
	 */
	public static synchronized Object readObject(String key) {
		if (key == null) {
			return null;
		}
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// The stored class must still be deserializable. Otherwise, and for a corrupt
				// file, null is returned, just as for a missing entry.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			NLog.e(TAG, "readObject " + key + ": " + e);
			return null;
		}
	}

	public static synchronized void clearCache(String key) {
		if (key != null) {
			getFile(key).delete();
		}
	}
}
