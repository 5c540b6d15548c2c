/*
 * Thin wrapper over android.util.Log that drops every message while logEnable is false. The
 * one-argument e uses the GameSdk tag.
 */
package com.solnevik.cn.core.utils;

import android.util.Log;

/**
 * 日志工具类，调试模式下才输出
 */
public class LogUtils {
    private static final String TAG = "GameSdk";
    /**
     * Starts true, so messages are written until setLogEnable(false) is called.
     */
    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnable) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            Log.d(tag, msg);
        }
    }
}
