/*
 * Key-value storage in one private SharedPreferences file named solnevik_sdk, reached without a
 * Context. getInstance finds the running Application by calling ActivityThread.currentApplication
 * through reflection and wraps a new instance on each call. Writes use apply, so they are queued
 * for disk while reads see them at once.
 */
package com.solnevik.cn.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，不需要传入Context：使用当前应用
 */
public class SPUtils {
    private static final String NAME = "solnevik_sdk";
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        try {
            // Any reflection failure ends as IllegalStateException. So does a null application,
            // whose getSharedPreferences call throws NullPointerException inside the try.
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new SPUtils(application.getSharedPreferences(NAME, Context.MODE_PRIVATE));
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
