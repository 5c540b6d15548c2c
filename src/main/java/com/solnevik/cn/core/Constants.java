/*
 * Shared constants: storage keys that AdManager passes to SPUtils, the Unity receiver name that
 * LoginManager sends results to, and test ad identifiers for two ad networks.
 */
package com.solnevik.cn.core;

public class Constants {
    public static final String SDK_VERSION = "1.1.3";
    public static final String GET_URL = "http://apigame.sdk-host.example/api/remoteconfig/sync?";

    /**
     * Key for the int config version returned by the server; it reads as 0 until the first
     * successful sync.
     */
    public static final String LastVersion = "LastVersion";
    /**
     * Key for the stored configuration JSON string, either the server's Map or the default wrapped
     * under the config key.
     */
    public static final String ConfigData = "ConfigData";
    public static final String Signature = "Signature";
    public static final String APP_ID_CONFIG = "appId";
    /**
     * Receiver object name passed to UnityPlayerBridge.sendMsg for every login result.
     */
    public static final String UNITY_OBJECT = "PottingMobile";

    public static final String previous_eventid = "previous_eventid";
    public static final int random = 30;

    public static final String TestTencentAppId = "YOUR_TENCENT_TEST_APP_ID";//腾讯appId，仅用于调试
    public static final String TestTencentBannerId = "YOUR_TENCENT_TEST_BANNER_ID";//banner广告位ID
    public static final String TestTencentInterstitial = "YOUR_TENCENT_TEST_INTERSTITIAL_ID";//插页广告位ID
    public static final String TestTencentRewardVideoId = "YOUR_TENCENT_TEST_REWARD_VIDEO_ID";//激励视频广告位ID



    /**
     * 穿山甲测试appid
     */
    public static final String TestByteDanceAppId = "YOUR_BYTEDANCE_TEST_APP_ID";//穿山甲appId，仅用于调试
    public static final String TestByteDanceBannerId = "YOUR_BYTEDANCE_TEST_BANNER_ID";//banner广告位ID
    public static final String TestByteDanceInterstitial = "YOUR_BYTEDANCE_TEST_INTERSTITIAL_ID";//插页广告位ID
    public static final String TestByteDanceRewardVideoId = "YOUR_BYTEDANCE_TEST_REWARD_VIDEO_ID";//激励视频广告位ID
}
