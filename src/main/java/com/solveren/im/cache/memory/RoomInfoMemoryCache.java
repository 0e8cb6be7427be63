/*
 * Holds one process-wide room-info cache, created when the class loads and reached only through
 * getInstance.
 */
package com.solveren.im.cache.memory;

import com.solveren.im.entry.SEIMRoomInfo;

/**
 * 讨论组信息缓存, 以讨论组 JID 为键
 */
public class RoomInfoMemoryCache extends MapMemoryCache<SEIMRoomInfo> {

    private static RoomInfoMemoryCache instance = new RoomInfoMemoryCache();

    public static RoomInfoMemoryCache getInstance() {
        return instance;
    }
}
