/*
 * Fetches ad configuration at startup and hands the chosen app id to TTAdManagerHolder. initAdSdk
 * stores the activity and config key, initializes ApiManager, signs a request with an MD5 of the
 * sorted parameter values, and posts it with Kalle to the config-sync URL. A three-second Handler
 * timer and the response callback race, and the shared isWaitingForConfig flag lets only the first
 * of them call dealData. dealData either stores the caller's default data or decodes the server
 * reply and stores its version and map, then parses the entry for the config key into a
 * ConfigBean.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.solnevik.cn.core.bean.ConfigBean;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.MD5Utils;
import com.solnevik.cn.core.utils.PackageUtils;
import com.solnevik.cn.core.utils.SPUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 广告工具类
 */

public class AdManager {
    /**
     * Tag for the Log.e calls in the server branch of dealData.
     */
    private static final String TAG = "GameSdkAdManager";

    /**
     * setIsDebug keeps this flag and the LogUtils switch in step, but initAdSdk's own isDebug
     * parameter goes only to ApiManager.init and does not change this field.
     */
    public static boolean isDebug = true;
    public static Activity mActivity;
    public static String mConfigKey;
    /**
     * Default config JSON kept for the fallback branch of dealData, which may run seconds after
     * initAdSdk returns.
     */
    private static String mDefaultData;

    public static void setIsDebug(boolean isDebug) {
        AdManager.isDebug = isDebug;
        LogUtils.setLogEnable(isDebug);
    }

    /**
     * 初始化广告Sdk
     */
    public static void initAdSdk(final Activity context, String gameId, String gameSecret, final String configKey, String defaultData, boolean isDebug) {
        mActivity = context;
        // An empty key is only logged and replaced in mConfigKey, while the callbacks below still
        // pass the configKey argument to dealData.
        if (TextUtils.isEmpty(configKey)) {
            LogUtils.e("configKey 不能为空");
            mConfigKey = "defaultConfigKey";
        } else {
            mConfigKey = configKey;
        }
        // By this point mActivity and mConfigKey are already set, but nothing has been sent and
        // ApiManager is not yet initialized.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameSecret) || TextUtils.isEmpty(defaultData)) {
            throw new NullPointerException();
        }

        ApiManager.init(context, gameId, gameSecret, isDebug);

        try {
            mDefaultData = defaultData;

            // Seconds since the epoch, truncated to int.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            String nonce = String.valueOf((int) (System.currentTimeMillis() / 1000));    //API请求随机字符串
            List<String> strings = new ArrayList<>();
            strings.add(String.valueOf(PackageUtils.getVersionCode(context)));                               //当前游戏的版本号
            // Server config version saved by dealData on a successful sync, or 0 if none has been
            // saved.
            strings.add(String.valueOf(SPUtils.getInstance().getInt(Constants.LastVersion, 0)));                   //最后一次服务器配置下发表版本号，首次为0
            strings.add(nonce);                                             //API请求随机字符串
            strings.add(String.valueOf(timestamp));                                 //时间戳，以秒为单位
            strings.add(gameId);                         //唯一标识您游戏的标识
            // The secret goes into the signature input only and is never put in the JSON body.
            strings.add(gameSecret);                                      //游戏密钥

            // Sorting makes the hash independent of add order, but it is string order, so with
            // version code 12 and lastVer 0 the list starts "0", "12".
            Collections.sort(strings);

            String MD5String = MD5Utils.getMD5String(MD5Utils.listToString(strings, '&'));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVer", String.valueOf(PackageUtils.getVersionCode(context)));
            jsonObject.put("lastVer", SPUtils.getInstance().getInt(Constants.LastVersion, 0));
            jsonObject.put("nonce", nonce);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("gameid", gameId);
            jsonObject.put("sign", MD5String);

            //请求未在3秒内返回时使用默认配置
            isWaitingForConfig = true;
            // The flag is set before both the timer and the request start. No-argument Handler
            // binds to the calling thread's Looper, so this method must run on a Looper thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isWaitingForConfig) {
                        // Empty reply and secret force the default branch of dealData.
                        dealData(context, "", "", configKey);
                        isWaitingForConfig = false;
                    }
                }
            }, 3 * 1000);

            String data = jsonObject.toJSONString();
            Charset utf8 = Charset.forName("utf-8");
            JsonBody jsonBody = new JsonBody(data, utf8);
            Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync)
                    .body(jsonBody)
                    .perform(new SimpleCallback<String>() {
                        @Override
                        public void onResponse(SimpleResponse<String, String> response) {
                            // If the timer already applied the defaults, a late reply is dropped
                            // so the config is not applied twice.
                            if (!isWaitingForConfig) {
                                return;
                            }
                            if (response.isSucceed()) {
                                // The secret is passed because dealData derives the decryption key
                                // from it.
                                dealData(context, response.succeed(), gameSecret, configKey);
                            } else {
                                dealData(context, "", "", configKey);
                            }
                            isWaitingForConfig = false;
                        }
                    });
        } catch (JSONException e) {
            // Only JSONException is caught here, so other failures while building the request
            // reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * Set true by initAdSdk and cleared by whichever of the timer or the callback runs dealData
     * first.
     */
    private static boolean isWaitingForConfig;

    /**
     * Default branch runs when the reply is empty or the secret is empty or shorter than 8 chars.
     * The server branch falls back by calling itself with empty strings, so it recurses at most
     * one level.
     */
    private static void dealData(Context context, String succeed, String gameSecret, String configKey) {
        if (TextUtils.isEmpty(succeed) || TextUtils.isEmpty(gameSecret) || gameSecret.length() < 8) {//无有效后台数据，使用默认配置
            try {
                // Wrapping gives {configKey: defaultData}, the same key-to-JSON shape the server
                // branch stores, and reading it back yields mDefaultData itself.
                JSONObject defaultJson = new JSONObject();
                defaultJson.put(configKey, mDefaultData);
                SPUtils.getInstance().put(Constants.ConfigData, defaultJson.toJSONString());
                //SDK信息获取
                String defaultAppStr = defaultJson.getString(configKey);
                //使用Gson方法对json数据进行解析
                ConfigBean ttConfig = new Gson().fromJson(defaultAppStr, ConfigBean.class);
                // Without a TT app id this returns before the log line below, leaving the stored
                // ConfigData in place.
                if (ttConfig == null || TextUtils.isEmpty(ttConfig.getTTappid())) {
                    LogUtils.e("未配置穿山甲APP ID");
                    return;
                }
                TTAdManagerHolder.init(context, ttConfig.getTTappid());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("默认配置数据解析异常");
            }
            LogUtils.e(SPUtils.getInstance().getString(Constants.ConfigData));
        } else {//联网
            try {

                // The length check above guarantees 8 chars, so secret "abcdefghij" gives key
                // "abcdefgh".
                String key = gameSecret.substring(0, 8);

                String encryptedData = null;
                try {
                    // If the reply is not JSON, encryptedData stays null and is passed on as is;
                    // any exception that follows lands in the outer catch.
                    encryptedData = JSON.parseObject(succeed).getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String decryptDES = MD5Utils.decrypt(key, encryptedData);//数据解密
                Log.e(TAG, decryptDES);

                // The decrypted text must hold "Map" (a JSON string) and "Lastver"; a missing
                // Lastver unboxes null, throws, and falls back to defaults.
                JSONObject json = JSON.parseObject(decryptDES);
                String mapJson = json.getString("Map");
                int lastVer = json.getInteger("Lastver");
                Log.e(TAG, "lastVer:" + lastVer);
                //记录
                SPUtils.getInstance().put(Constants.LastVersion, lastVer);
                // Version and map are saved before the key lookup, so later lookup failures still
                // leave them stored for the next request.
                SPUtils.getInstance().put(Constants.ConfigData, mapJson);

                // Values must be JSON strings; any other value type fails the implied String cast
                // on get, and the catch then falls back.
                Map<String, String> configMap = new Gson().fromJson(mapJson, Map.class);
                String configJson = configMap.get(configKey);

                if (TextUtils.isEmpty(configJson)) {//没有对应的appId应用
                    // A missing entry for this key uses the defaults; the return prevents the init
                    // below from running as well.
                    dealData(context, "", "", configKey);
                    return;
                }
                ConfigBean ttConfig = new Gson().fromJson(configJson, ConfigBean.class);

                if (ttConfig == null || TextUtils.isEmpty(ttConfig.getTTappid())) {
                    LogUtils.e("未配置穿山甲APP ID");
                    return;
                }
                TTAdManagerHolder.init(context, ttConfig.getTTappid());
            } catch (Exception ext) {
                ext.printStackTrace();
                LogUtils.e("后台配置数据解析异常");

                // Any exception here switches to the default branch, even after LastVersion and
                // ConfigData were already written.
                dealData(context, "", "", configKey);
            }
            LogUtils.e(SPUtils.getInstance().getString(Constants.ConfigData));
        }
    }

    /**
     * 从map中取第一个非空的值
     */
    private static String getFirstOrNull(Map<String, String> map) {
        // Returns the first non-null value in iteration order; an empty string still counts, and
        // an empty map or all-null values give null.
        String value = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            value = entry.getValue();
            if (value != null)
                break;
        }
        return value;
    }

    /**
     * 取出第一个key，目前没地方用
     */
    private static String getKeyOrNull(Map<String, Object> map) {
        // Same walk over keys: returns the first non-null key, or null for an empty map.
        String key = null;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            key = entry.getKey();
            if (key != null)
                break;
        }
        return key;
    }


}
