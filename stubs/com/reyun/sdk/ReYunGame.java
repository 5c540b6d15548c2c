// Stand-in for ReYun's game analytics SDK (not served): each call is logged on one line under
// the tag "ReYunGame" with its values, so a run can read what would be sent.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ReYunGame {
    private static final String TAG = "ReYunGame";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channelId);
    }

    public static void setEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, "setEvent " + eventName + " " + params);
    }
}
