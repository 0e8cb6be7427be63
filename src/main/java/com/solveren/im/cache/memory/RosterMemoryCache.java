/*
 * Keeps the contact roster in memory as one process-wide map from string keys to SEIMGroup
 * objects. getRosterEntries walks a snapshot of the keys and, for each group, overwrites its
 * users' presence, mode, identity name, vCard and display name from PresenceMemoryCache and
 * VCardMemoryCache before counting who is online. getAllContactList only flattens the stored
 * groups. Both read through keys(), which copies the key set under the map's own lock, so their
 * loops are not disturbed by concurrent put or remove calls.
 */
package com.solveren.im.cache.memory;

import android.text.TextUtils;

import com.solveren.im.Log4j;
import com.solveren.im.entry.SEIMGroup;
import com.solveren.im.entry.SEIMPresence;
import com.solveren.im.entry.SEIMUserInfo;
import com.solveren.im.entry.SEIMVCard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RosterMemoryCache implements MemoryCacheAware<String, SEIMGroup> {

    private static RosterMemoryCache rosterMemoryCache = new RosterMemoryCache();
    /**
     * The synchronized wrapper makes single calls atomic but not iteration, which is why keys()
     * locks this map while copying.
     */
    private Map<String, SEIMGroup> rosterMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns single instance of {@link RosterMemoryCache}
     */
    public synchronized static RosterMemoryCache getInstance() {
        return rosterMemoryCache;
    }

    /**
     * Returns null, not an empty list, when the cache holds no groups; a key removed after the
     * snapshot is logged and skipped. The order follows the copied HashSet and is unspecified. The
     * edits are made to the cached user objects themselves, so later callers see them.
     */
    public synchronized List<SEIMGroup> getRosterEntries() {
        List<SEIMGroup> entries = null;
        Collection<String> keys = keys();
        if (keys.size() > 0) {
            entries = new ArrayList<>();
            for (String key : keys) {
                SEIMGroup entry = rosterMap.get(key);
                if (entry != null) {
                    List<SEIMUserInfo> userInfos = entry.userInfos;
                    int onlineCount = 0; // 在线人数
                    // A group with no users keeps whatever onlineUserCount it already had, since
                    // the count is only assigned inside this branch.
                    if ((userInfos != null) && (userInfos.size() > 0)) {
                        for (SEIMUserInfo userInfo : userInfos) {
                            SEIMPresence imPresence = PresenceMemoryCache.getInstance().get(userInfo.userJid);
                            // Only "available" counts as online and refreshes mode and identity
                            // name; any other cached presence updates presence alone and leaves
                            // the earlier mode and identity name in place.
                            if (imPresence != null) {
                                userInfo.presence = imPresence.presence;
                                if ("available".equals(imPresence.presence)) {
                                    onlineCount++;
                                    userInfo.mode = imPresence.mode;
                                    if (TextUtils.isEmpty(userInfo.mode)) {
                                        userInfo.mode = "available";
                                    }
                                    userInfo.identityName = imPresence.identityName;
                                }
                            } else {
                                userInfo.presence = "unavailable";
                                userInfo.mode = "";
                                userInfo.identityName = "";
                            }
                            SEIMVCard vCard = VCardMemoryCache.getInstance().get(userInfo.userJid);
                            if (vCard != null) {
                                userInfo.imVCard = vCard;
                                // 未设置别名
                                if (TextUtils.isEmpty(userInfo.remarkName)) {
                                    if (!TextUtils.isEmpty(vCard.nickName)) {// 昵称优先
                                        userInfo.userName = vCard.nickName;
                                    } else if (!TextUtils.isEmpty(vCard.firstName)) {
                                        userInfo.userName = vCard.firstName;
                                    }
                                }
                            }
                        }
                        entry.onlineUserCount = onlineCount;
                    }
                    Log4j.debug("~~~~~~~group.name=" + entry.groupName);
                    Log4j.debug("~~~~~~~group.totalCount=" + (entry.userInfos == null ? 0 : entry.userInfos.size()));
                    Log4j.debug("~~~~~~~group.onlineCount=" + entry.onlineUserCount);
                    entries.add(entry);
                } else {
                    Log4j.debug("~~~~~~~RosterCache userInfo is null  key=" + key);
                }
            }
        }
        return entries;

    }

    /**
     * Always returns a list, empty when nothing is cached; a user listed in several groups appears
     * once per group, and no presence or vCard data is applied here.
     */
    public synchronized List<SEIMUserInfo> getAllContactList() {
        List<SEIMUserInfo> entries = new ArrayList<>();
        Collection<String> keys = keys();
        if (keys.size() > 0) {
            for (String key : keys) {
                SEIMGroup entry = rosterMap.get(key);
                if (entry != null && entry.userInfos != null) {
                    entries.addAll(entry.userInfos);
                }
            }
        }
        return entries;
    }

    @Override
    public boolean put(String key, SEIMGroup value) {
        rosterMap.put(key, value);
        return true;
    }

    @Override
    public SEIMGroup get(String key) {
        return rosterMap.get(key);
    }

    @Override
    public void remove(String key) {
        if (rosterMap.containsKey(key)) {
            rosterMap.remove(key);
        }
    }

    @Override
    public Collection<String> keys() {
        synchronized (rosterMap) {
            return new HashSet<>(rosterMap.keySet());
        }
    }

    @Override
    public void clear() {
        rosterMap.clear();
    }

}
