/*
 * Static SDK helpers: JID strings are split and built around the configured server host name,
 * properties are stored through AppSharedPreferences, and network, service and activity state is
 * read from Android system services. The JID builders read the host name from SEIMSdk's
 * configuration on every call.
 */
package com.solveren.im.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solveren.im.SEIMSdk;

import java.util.List;
import java.util.UUID;

/**
 * JID 处理、属性存取和系统状态查询
 */
public class SEIMSdkHelper {

    private static final String CONFERENCE = "conference.";

    /**
     * 属性存放在应用的偏好设置中(AppSharedPreferences)
     */
    public static void setProperty(Context context, String key, String value) {
        AppSharedPreferences.getInstance(context).set(key, value);
    }

    public static String getProperty(Context context, String key) {
        return AppSharedPreferences.getInstance(context).get(key);
    }

    private static String hostName() {
        return SEIMSdk.getConfigInstance().getServerHostName();
    }

    /**
     * "user" 补全为 "user@服务器主机名", 已带 @ 的原样返回
     */
    public static String getFullJid(String userName) {
        // Null or empty input is returned as is. "alice" becomes "alice@" plus the host name,
        // while "alice@other" is left alone.
        if (TextUtils.isEmpty(userName) || userName.contains("@")) {
            return userName;
        }
        return userName + "@" + hostName();
    }

    /**
     * "user@host/res" 取 "user"
     */
    public static String getUserNameByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return jid;
        }
        int index = jid.indexOf('@');
        // Without an @, only the resource is cut. Both "alice/phone" and "alice@host/phone" give
        // "alice".
        return index >= 0 ? jid.substring(0, index) : getFirstFromJid(jid);
    }

    public static boolean isRoomJid(String jid) {
        return !TextUtils.isEmpty(jid) && jid.contains("@" + CONFERENCE);
    }

    /**
     * "/" 之前的部分
     */
    public static String getFirstFromJid(String jid) {
        if (jid == null) {
            return null;
        }
        int index = jid.indexOf('/');
        return index >= 0 ? jid.substring(0, index) : jid;
    }

    /**
     * "/" 之后的部分, 没有时为空串
     */
    public static String getLastFromJid(String jid) {
        if (jid == null) {
            return "";
        }
        int index = jid.indexOf('/');
        return index >= 0 ? jid.substring(index + 1) : "";
    }

    /**
     * 新讨论组的节点名
     */
    public static String generateRoomIdentity() {
        // A random UUID with its hyphens removed, which is always 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getConferenceFromIdentity(String identity) {
        // Builds the form isRoomJid accepts: "abc" becomes "abc@conference." plus the host name.
        return identity + "@" + CONFERENCE + hostName();
    }

    /**
     * 0 无网络, 1 wifi, 2 移动网络
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as no network. Any connected
        // type other than Wi-Fi, such as Ethernet, reports 2.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so none is cut off before the
        // class-name comparison.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 最上层的 Activity 是否为 className
     */
    public static boolean isTopActivity(Context context, String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched. Its top activity's class name must match exactly,
        // including the package.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
            return className.equals(tasks.get(0).topActivity.getClassName());
        }
        return false;
    }

    public static boolean parseBoolean(String value) {
        // Accepts "true" in any case, or "1". Null, "yes" and "0" all give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
