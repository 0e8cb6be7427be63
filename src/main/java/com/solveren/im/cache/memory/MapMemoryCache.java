/*
 * Keeps values under string keys in one concurrent map per instance. Null keys and values are
 * filtered out before they reach the map, so a get with a null key returns null and a put with one
 * returns false.
 */
package com.solveren.im.cache.memory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 以字符串为键的内存缓存; 空键、空值不存
 */
public abstract class MapMemoryCache<V> implements MemoryCacheAware<String, V> {

    /**
     * ConcurrentHashMap throws on null keys or values, which is why every method checks for null
     * first.
     */
    private final Map<String, V> map = new ConcurrentHashMap<String, V>();

    @Override
    public boolean put(String key, V value) {
        if (key == null || value == null) {
            return false;
        }
        map.put(key, value);
        return true;
    }

    @Override
    public V get(String key) {
        return key == null ? null : map.get(key);
    }

    public boolean containsKey(String key) {
        return key != null && map.containsKey(key);
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            map.remove(key);
        }
    }

    @Override
    public Collection<String> keys() {
        // Returns a copy, so callers can iterate over it while other threads put or remove
        // entries.
        return new HashSet<String>(map.keySet());
    }

    @Override
    public void clear() {
        map.clear();
    }
}
