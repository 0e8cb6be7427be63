/*
 * Contract the memory caches share: store, look up, drop, list keys and empty.
 */
package com.solveren.im.cache.memory;

import java.util.Collection;

/**
 * 内存缓存接口
 */
public interface MemoryCacheAware<K, V> {

    boolean put(K key, V value);

    V get(K key);

    void remove(K key);

    Collection<K> keys();

    void clear();
}
