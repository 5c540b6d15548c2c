/*
 * Fetches a channel's activity list from the backend with a signed JSON POST. init must run first,
 * because the request reads the game ID and secret it stores. The sign is made by sorting the six
 * request values, joining them with '&' and taking the MD5 of the result. Kalle then posts the
 * body, and the callback gets either the body text or the error text.
 */
package com.solnevik.cn.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.solnevik.cn.core.callback.NetCallBack;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.utils.MD5Utils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 后台接口
 */
public class ApiManager {
    /**
     * Set only by init and shared by every request. Until init runs they are null, and sorting
     * them throws NullPointerException.
     */
    private static String mGameId;
    private static String mGameSecret;

    public static void init(Context context, String gameId, String gameSecret, boolean isDebug) {
        mGameId = gameId;
        mGameSecret = gameSecret;
        AdManager.setIsDebug(isDebug);
    }

    /**
     * 获取渠道的活动列表，签名方式与配置同步相同
     */
    public static void getActivitiesWithChannel(String channel, String country, final NetCallBack callBack) {
        // Unix time in seconds. It is also sent as the nonce, which is why it appears twice in the
        // sorted list.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        List<String> strings = Arrays.asList(channel, country, timestamp, timestamp, mGameId, mGameSecret);
        // Sorting is by plain string order, so the sign does not depend on which field a value
        // came from. Digits sort before letters, and upper case before lower case.
        Collections.sort(strings);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channel);
        jsonObject.put("country", country);
        jsonObject.put("nonce", timestamp);
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("gameid", mGameId);
        // The secret goes into the sign but is never sent in the body.
        jsonObject.put("sign", MD5Utils.getMD5String(MD5Utils.listToString(strings, '&')));

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ActivityList)
                .body(new JsonBody(jsonObject.toJSONString(), Charset.forName("utf-8")))
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        // Only Kalle's success flag is checked. The JSON inside a successful body
                        // is passed on unread.
                        if (response.isSucceed()) {
                            callBack.success(response.succeed());
                        } else {
                            callBack.failed(response.failed());
                        }
                    }
                });
    }
}
