/*
 * Posts and cancels one system notification per conversation, keyed by a hash of the user JID and
 * the category. notifyClient builds the notification from the SEIMSdkConfig settings. When a main
 * activity class name is set, it also attaches an intent carrying userJid, category and messageId.
 * cancel removes the same notification by computing the same key.
 */
package com.solveren.im.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solveren.im.SEIMSdk;
import com.solveren.im.SEIMSdkConfig;
import com.solveren.im.utils.SEIMSdkHelper;

/**
 * 新消息的系统通知, 每个会话(用户 JID + 类别)一条, 点击打开 setMainActivity 设置的界面
 */
public class SEIMNotifyManager {

    private static SEIMNotifyManager instance;

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    private SEIMNotifyManager(Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Synchronized; passing a different application context replaces the cached instance.
     */
    public static synchronized SEIMNotifyManager getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new SEIMNotifyManager(context);
        }
        return instance;
    }

    /**
     * Example: "a@b" with category 8 hashes "a@b/8". A new message in the same conversation reuses
     * the id and replaces the earlier notification.
     */
    private static int notifyId(String userJid, int category) {
        return (userJid + "/" + category).hashCode();
    }

    @SuppressWarnings("deprecation")
    public void notifyClient(String userJid, String userName, String content, int category, long messageId) {
        SEIMSdkConfig config = SEIMSdk.getConfigInstance();
        // An empty or null user name falls back to a name derived from the JID.
        String title = TextUtils.isEmpty(userName) ? SEIMSdkHelper.getUserNameByJid(userJid) : userName;
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(config.getNotifyIconResid())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (config.isTicker()) {
            builder.setTicker(title + ": " + content);
        }
        // Only vibrate and lights can be switched on. With both off, defaults stay 0, so no
        // default sound, vibration or light is added.
        int defaults = 0;
        if (config.isVibraNotify()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (config.isLedNotify()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        String mainActivity = SEIMSdk.getInstance().getProperty(SEIMSdk.KEY_MAIN_ACTIVITY_CLASSNAME);
        if (!TextUtils.isEmpty(mainActivity)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mContext, mainActivity));
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // brings back an existing instance of that activity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("userJid", userJid);
            intent.putExtra("category", category);
            intent.putExtra("messageId", messageId);
            // Using the notification id as the request code gives each conversation its own
            // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest extras, such as the
            // latest messageId.
            builder.setContentIntent(PendingIntent.getActivity(mContext, notifyId(userJid, category), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        mNotificationManager.notify(notifyId(userJid, category), builder.build());
    }

    public void cancel(String userJid, int category) {
        mNotificationManager.cancel(notifyId(userJid, category));
    }
}
