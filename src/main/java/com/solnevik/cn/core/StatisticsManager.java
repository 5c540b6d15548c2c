/*
 * Forwards game analytics events to up to three optional SDKs, Umeng, ReYun and ReYun TrackingIO,
 * through static methods. initStatistics must run first: it stores the Activity and channel and
 * sets one flag per SDK by probing for its class, so later calls reach only SDKs that are
 * packaged. Level, item, pay and bonus events build a string map, merge in common parameters and
 * send it to Umeng and ReYun, then save their event id through SPUtils. getCommonParams reads that
 * id back, so each event carries the id of the tracked event sent before it, while the TrackingIO
 * calls stand apart and depend only on their own flag.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.reyun.sdk.ReYunGame;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计管理类
 */
public class StatisticsManager {

    private volatile static StatisticsManager instance;
    /**
     * Null until initStatistics runs. Every event method except the TrackingIO ones returns early
     * while it is null, and it supplies the Activity and application context handed to Umeng.
     */
    private static Activity mActivity;
    /**
     * initStatistics sets each flag from class presence alone. A flag becomes true when its SDK
     * class loads even if the matching key was empty and that SDK's init call was skipped.
     */
    private static boolean useUmeng = false;
    private static boolean useReYun = false;
    private static boolean useTrackingIO = false;
    private static final String TAG = "StatisticsManager";
    /**
     * Falls back to "default" when initStatistics gets a null or empty channel. It is used to init
     * all three SDKs and is sent as the channel parameter with every event.
     */
    private static String mChannel = "default";

    /**
     * 初始化统计框架，未集成的SDK会被跳过
     */
    public static void initStatistics(Activity activity, String umengAppkey, String reyunAppKey, String trackingAppKey, String channel) {
        mActivity = activity;
        if (TextUtils.isEmpty(channel)) {
            channel = "default";
        }
        mChannel = channel;
        //初始化UMeng
        try {
            // Class.forName throws ClassNotFoundException when the SDK is not packaged. The catch
            // leaves the flag false, so later calls never touch that SDK's classes.
            Class.forName("com.umeng.commonsdk.UMConfigure");
            useUmeng = true;
            if (!TextUtils.isEmpty(umengAppkey)) {
                UMConfigure.init(activity.getApplication(), umengAppkey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
                //打开日志
                UMConfigure.setLogEnabled(true);
                LogUtils.i(TAG,umengAppkey);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            useUmeng = false;
        }
        //初始化reyun sdk
        try {
            Class.forName("com.reyun.sdk.ReYunGame");
            if (!TextUtils.isEmpty(reyunAppKey)) {
                //用Key和Channel初始化
                ReYunGame.initWithKeyAndChannelId(activity, reyunAppKey, channel);
            }
            // Set even when reyunAppKey is empty, so events still reach ReYunGame.setEvent
            // although this method made no init call.
            useReYun = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            useReYun = false;
        }

        //初始化Reyun TrackingIO
        try {
            // Unlike the other SDKs, TrackingIO gets setDebugMode(false) whether or not
            // trackingAppKey is empty.
            Class.forName("com.reyun.tracking.sdk.Tracking");
            if (!TextUtils.isEmpty(trackingAppKey)) {
                //用Key和Channel初始化
                Tracking.initWithKeyAndChannelId(activity.getApplication(), trackingAppKey, channel);
            }
            //关闭调试模式
            Tracking.setDebugMode(false);
            useTrackingIO = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            useTrackingIO = false;
        }

    }

    /**
     * 自定义用户事件
     *
     * @param eventid    事件ID
     * @param payParamsJson 事件参数的JSON，解析失败时原文放在DataError中
     */
    public static void customEvent(final String eventid, String payParamsJson) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // A null or empty payload skips parsing and leaves only the common parameters. Example:
        // customEvent("share", "{\"from\":\"menu\"}") sends from=menu plus channel,
        // platform=Android, the SDK version and the previous event id.
        if (!TextUtils.isEmpty(payParamsJson)) {
            try {
                Gson gson = new Gson();
                map = gson.fromJson(payParamsJson, new TypeToken<Map<String, String>>() {
                }.getType());
                // fromJson can return null, for example for the JSON text "null", so an empty map
                // is put in its place.
                if (map == null) {
                    map = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When fromJson throws, the assignment never completed, so map is still the empty
                // map created above and DataError holding the raw text becomes its only caller
                // key.
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put("DataError", payParamsJson);
            }
        }

        //加上通用的参数
        map.putAll(getCommonParams());

        // Custom events go only to Umeng and ReYun. customEvent never calls savePreviousEventId,
        // so a custom event never becomes the previous event id of a later event.
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), eventid, map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent(eventid, map);
        }
    }

    /**
     * Sends um_plus_game_startlevel with the level under game_level; finishLevel and failLevel
     * follow the same steps with their own event ids.
     */
    public static void startLevel(String level) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_level", level);
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_startlevel", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_startlevel", map);
        }
        // Saved only after sending, so this event's own common parameters still carry the id
        // before it, and the next tracked event will carry um_plus_game_startlevel.
        savePreviousEventId("um_plus_game_startlevel");
        LogUtils.i(TAG,"startLevel:"+level);
    }

    public static void finishLevel(String level) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_level", level);
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_finishlevel", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_finishlevel", map);
        }
        savePreviousEventId("um_plus_game_finishlevel");
        LogUtils.i(TAG,"finishLevel:"+level);
    }

    public static void failLevel(String level) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_level", level);
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_faillevel", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_faillevel", map);
        }
        savePreviousEventId("um_plus_game_faillevel");
        LogUtils.i(TAG,"failLevel:"+level);
    }


    /**
     * buy and both pay overloads report the same event id, um_plus_game_pay, so only their
     * parameter keys tell them apart, and the stored previous event id is identical after any of
     * them.
     */
    public static void buy(String item, int number, double price) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_item", item);
        map.put("game_amount", String.valueOf(number));
        // String.valueOf on a double always keeps a decimal part, so a price of 6 is sent as
        // "6.0".
        map.put("game_price", String.valueOf(price));
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_pay", map);
        }
        savePreviousEventId("um_plus_game_pay");
        LogUtils.i(TAG,"buy"+map.toString());
    }

    public static void pay(double cash, double coin, int source) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_cash", String.valueOf(cash));
        map.put("game_source", String.valueOf(source));
        map.put("game_coin", String.valueOf(coin));
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_pay", map);
        }
        savePreviousEventId("um_plus_game_pay");
        LogUtils.i(TAG,"pay"+map.toString());
    }

    /**
     * Adds the item and amount keys to the cash, coin and source keys that pay(double, double,
     * int) sends.
     */
    public static void pay(double cash, String item, int number, double coin, int source) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_cash", String.valueOf(cash));
        map.put("game_source", String.valueOf(source));
        map.put("game_item", item);
        map.put("game_amount", String.valueOf(number));
        map.put("game_coin", String.valueOf(coin));
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_pay", map);
        }
        savePreviousEventId("um_plus_game_pay");
        LogUtils.i(TAG,"pay"+map.toString());
    }

    /**
     * Same parameter keys as buy, sent under um_plus_game_use.
     */
    public static void use(String item, int number, double price) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_item", item);
        map.put("game_amount", String.valueOf(number));
        map.put("game_price", String.valueOf(price));
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_use", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_use", map);
        }
        savePreviousEventId("um_plus_game_use");
        LogUtils.i(TAG,"use"+map.toString());
    }

    /**
     * Both bonus overloads share um_plus_game_bonus. This form sends coin and source, and the item
     * form sends item, amount, price and source.
     */
    public static void bonus(double coin, int source) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_source", String.valueOf(source));
        map.put("game_coin", String.valueOf(coin));
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_bonus", map);
        }
        savePreviousEventId("um_plus_game_bonus");
        LogUtils.i(TAG,"bonus"+map.toString());
    }

    public static void bonus(String item, int number, double price, int source) {
        if (mActivity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("game_item", item);
        map.put("game_amount", String.valueOf(number));
        map.put("game_price", String.valueOf(price));
        map.put("game_source", String.valueOf(source));
        //加上通用的参数
        map.putAll(getCommonParams());
        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", map);
        }

        if (useReYun) {
            //记录自定义事件
            ReYunGame.setEvent("um_plus_game_bonus", map);
        }
        savePreviousEventId("um_plus_game_bonus");
        LogUtils.i(TAG,"bonus"+map.toString());
    }

    /**
     * The TrackingIO methods skip the mActivity check and depend only on useTrackingIO, which
     * stays false until initStatistics finds the Tracking class.
     */
    public static void reyunTrackingIO_setRegisterWithAccountID(String accountID) {
        if (useTrackingIO) {
            Tracking.setRegisterWithAccountID(accountID);
        }

    }

    public static void reyunTrackingIO_setLoginSuccessBusiness(String accountID) {
        if (useTrackingIO) {
            Tracking.setLoginSuccessBusiness(accountID);
        }
    }

    public static void reyunTrackingIO_setPayment(String orderId, String payType, String currencyType, float currencyAmount) {
        if (useTrackingIO) {
            Tracking.setPayment(orderId, payType, currencyType, currencyAmount);
        }
    }

    public static void reyunTrackingIO_setOrder(String orderId, String currencyType, float currencyAmount) {
        if (useTrackingIO) {
            Tracking.setOrder(orderId, currencyType, currencyAmount);
        }
    }

    /**
     * 保存之前的事件ID
     */
    private static void savePreviousEventId(String eventID) {
        // Overwrites the single stored value, so only the latest tracked event id is kept.
        SPUtils.getInstance().put(Constants.previous_eventid, eventID);
    }

    private static String getPreviousEventId() {
        // Returns an empty string before any tracked event has been saved, so the first event
        // sends an empty previous event id.
        return SPUtils.getInstance().getString(Constants.previous_eventid, "");
    }

    /**
     * 获取上传日志的通用参数
     */
    private static Map<String, String> getCommonParams() {
        Map<String, String> map = new HashMap<>();
        // The parameter name is the same Constants.previous_eventid key used for storage.
        map.put(Constants.previous_eventid, getPreviousEventId());
        map.put("channel", mChannel);
        map.put("platform", "Android");
        map.put("pottingMobSDKVersion", Constants.SDK_VERSION);
        LogUtils.d("PreviousEventID",getPreviousEventId());
        return map;
    }

    /**
     * Call these from the host lifecycle after initStatistics; before that, or without Umeng, they
     * do nothing. They pass the stored Activity, not the caller's.
     */
    public static void onResume() {
        if (mActivity == null || !useUmeng) {
            return;
        }
        MobclickAgent.onResume(mActivity);
    }

    public static void onPause() {
        if (mActivity == null || !useUmeng) {
            return;
        }
        MobclickAgent.onPause(mActivity);
    }
}
