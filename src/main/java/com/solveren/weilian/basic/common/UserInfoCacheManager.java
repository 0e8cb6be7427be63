package com.solveren.weilian.basic.common;

import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.solveren.im.cache.memory.VCardMemoryCache;
import com.solveren.im.entry.SEIMVCard;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;

public class UserInfoCacheManager {

    private static final String PRESH_KEY_PRE = "_user_cache";

    /**
     * Returns null when there is no pointer, no cached object or no data; the cached object is
     * cast to UserInfoResponse, and its data is rewritten in place, so "a/b.png" becomes the root
     * URL plus "a/b.png".
     */
    public static UserInfoRowData getUserInfo(String userId) {
        String prekey = WeiLian.getProperty(PRESH_KEY_PRE + userId);
        if (!TextUtils.isEmpty(prekey)) {
            UserInfoResponse info = (UserInfoResponse) CacheManager.readObject(prekey);
            if (info != null) {
                UserInfoRowData userinfo = info.getData();
                if (userinfo != null) {
                    String imgUrl = userinfo.getCImgUrl();
                    // contains rather than startsWith is used, so a URL with either scheme
                    // anywhere in it is left untouched; null or empty URLs are kept as they are.
                    if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("http://") && !imgUrl.contains("https://")) {
                        imgUrl = Constants.USER_HEADIMG_ROOT_URL + userinfo.getCImgUrl();
                    }
                    userinfo.setCImgUrl(imgUrl);
                    return userinfo;
                }
            }
        }
        return null;
    }

    /**
     * 清除userId的cache
     *
     * @param userId 用户id
     * @param key 缓存的响应的CacheManager key
     */
    public static void putUserInfo(String userId, String key) {
        // Passing null data only repoints the property to key, leaving the contact and VCard
        // caches unchanged.
        putUserInfo(userId, key, null);
    }

    /**
     * 存用户资料信息
     *
     * @param userId 用户id
     * @param key 缓存的响应的CacheManager key（UserInfoResponse.key）
     * @param userInfoRowData 用户资料，为null时只重置缓存key
     */
    public static void putUserInfo(String userId, String key, UserInfoRowData userInfoRowData) {
        // The pointer is overwritten on every call, whether or not userInfoRowData is null.
        String preKeyValue = key;
        WeiLian.setProperty(PRESH_KEY_PRE + userId, preKeyValue);
        if (userInfoRowData != null) {
            String imgurl = userInfoRowData.getCImgUrl();
            if (!TextUtils.isEmpty(imgurl) && !imgurl.contains("http://") && !imgurl.contains("https://")) {
                imgurl = Constants.USER_HEADIMG_ROOT_URL + userInfoRowData.getCImgUrl();
            }
            // The contact entry is built from userInfoRowData unchanged (its image URL is not
            // rewritten here) and keyed by the JID of the data's own user id.
            ContactorVO cvo = ContactorManager.format2Contactor(userInfoRowData, false);
            String userJid = SEIMSdkHelper.getFullJid(userInfoRowData.getCUserId());
            IMApplication.contactorsDetailCacheMap.put(userJid, cvo);
            SEIMVCard imVcard = new SEIMVCard();
            imVcard.avatarUrl = imgurl;
            imVcard.nickName = userInfoRowData.getCNickName();
            // The VCard is keyed by the JID of the userId argument, not of the data's user id, and
            // carries the absolute avatar URL computed above.
            imVcard.userJid = SEIMSdkHelper.getFullJid(userId);
            VCardMemoryCache.getInstance().put(imVcard.userJid, imVcard);
        }
    }
}
