/*
 * Builds a TTAdSdk config that carries only the given app ID, then starts the ad SDK with it.
 */
package com.solnevik.cn.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲SDK初始化
 */
public class TTAdManagerHolder {
    public static void init(Context context, String appId) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
    }
}
