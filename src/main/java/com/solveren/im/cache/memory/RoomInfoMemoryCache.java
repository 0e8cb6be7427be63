package com.solveren.im.cache.memory;

import com.solveren.im.entry.SEIMRoomInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 讨论组信息缓存, 以讨论组 JID 为键
 */
public class RoomInfoMemoryCache implements MemoryCacheAware<String, SEIMRoomInfo> {

    private static RoomInfoMemoryCache instance = new RoomInfoMemoryCache();

    private final Map<String, SEIMRoomInfo> map = new ConcurrentHashMap<String, SEIMRoomInfo>();

    public static RoomInfoMemoryCache getInstance() {
        return instance;
    }

    @Override
    public boolean put(String key, SEIMRoomInfo value) {
        if (key == null || value == null) {
            return false;
        }
        map.put(key, value);
        return true;
    }

    @Override
    public SEIMRoomInfo get(String key) {
        return key == null ? null : map.get(key);
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            map.remove(key);
        }
    }

    @Override
    public Collection<String> keys() {
        return new HashSet<String>(map.keySet());
    }

    @Override
    public void clear() {
        map.clear();
    }
}
