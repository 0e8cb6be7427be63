package com.solveren.im.cache.memory;

import com.solveren.im.entry.SEIMPresence;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人在线状态缓存, 以用户裸 JID 为键
 */
public class PresenceMemoryCache implements MemoryCacheAware<String, SEIMPresence> {

    private static PresenceMemoryCache instance = new PresenceMemoryCache();

    private final Map<String, SEIMPresence> map = new ConcurrentHashMap<String, SEIMPresence>();

    public static PresenceMemoryCache getInstance() {
        return instance;
    }

    @Override
    public boolean put(String key, SEIMPresence value) {
        if (key == null || value == null) {
            return false;
        }
        map.put(key, value);
        return true;
    }

    @Override
    public SEIMPresence get(String key) {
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
