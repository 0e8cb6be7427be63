/*
 * Holds one process-wide vCard cache, created when the class loads and reached only through
 * getInstance.
 */
package com.solveren.im.cache.memory;

import com.solveren.im.entry.SEIMVCard;

/**
 * 名片缓存, 以用户 JID 为键
 */
public class VCardMemoryCache extends MapMemoryCache<SEIMVCard> {

    private static VCardMemoryCache instance = new VCardMemoryCache();

    public static VCardMemoryCache getInstance() {
        return instance;
    }
}
