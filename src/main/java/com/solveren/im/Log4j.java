/*
 * Static helpers that write to the Android log under one tag taken from the SDK config;
 * String.valueOf turns a null message into the text null instead of failing.
 */
package com.solveren.im;

import android.util.Log;

/**
 * SDK 日志
 */
public class Log4j {
    private static final String TAG = SEIMSdkConfig.APP_NAME;

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printStackTrace(Exception e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
