/*
 * Holds one process-wide presence cache, created when the class loads and reached only through
 * getInstance.
 */
package com.solveren.im.cache.memory;

import com.solveren.im.entry.SEIMPresence;

/**
 * 联系人在线状态缓存, 以用户裸 JID 为键
 */
public class PresenceMemoryCache extends MapMemoryCache<SEIMPresence> {

    private static PresenceMemoryCache instance = new PresenceMemoryCache();

    public static PresenceMemoryCache getInstance() {
        return instance;
    }
}
