/*
 * A process-wide in-memory cache that holds up to 200 entries and evicts the least recently used
 * one once full.
 */
package com.sd.core.common;

import android.util.LruCache;

/**
 * 内存缓存
 */
public class LruCacheManager {
	private static LruCacheManager instance;
	/**
	 * The default sizeOf counts every entry as 1, so 200 is an entry count and not a byte size.
	 * LruCache rejects null keys and null values.
	 */
	private final LruCache<String, Object> cache = new LruCache<String, Object>(200);

	public static synchronized LruCacheManager getInstance() {
		if (instance == null) {
			instance = new LruCacheManager();
		}
		return instance;
	}

	public void put(String key, Object value) {
		cache.put(key, value);
	}

	public Object get(String key) {
		return cache.get(key);
	}

	public void remove(String key) {
		cache.remove(key);
	}

	public void evictAll() {
		cache.evictAll();
	}
}
