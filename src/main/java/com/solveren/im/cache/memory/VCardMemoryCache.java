package com.solveren.im.cache.memory;

import com.solveren.im.entry.SEIMVCard;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 名片缓存, 以用户 JID 为键
 */
public class VCardMemoryCache implements MemoryCacheAware<String, SEIMVCard> {

    private static VCardMemoryCache instance = new VCardMemoryCache();

    private final Map<String, SEIMVCard> map = new ConcurrentHashMap<String, SEIMVCard>();

    public static VCardMemoryCache getInstance() {
        return instance;
    }

    @Override
    public boolean put(String key, SEIMVCard value) {
        if (key == null || value == null) {
            return false;
        }
        map.put(key, value);
        return true;
    }

    @Override
    public SEIMVCard get(String key) {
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
        return new HashSet<String>(map.keySet());
    }

    @Override
    public void clear() {
        map.clear();
    }
}
