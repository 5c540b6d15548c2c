// Stand-in for ReYun's TrackingIO SDK (not served): each call is logged on one line under the
// tag "Tracking" with its values, so a run can read what would be sent.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
    private static final String TAG = "Tracking";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channelId);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "setRegisterWithAccountID " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i(TAG, "setLoginSuccessBusiness " + accountId);
    }

    public static void setPayment(String orderId, String payType, String currencyType, float currencyAmount) {
        Log.i(TAG, "setPayment " + orderId + " " + payType + " " + currencyType + " " + currencyAmount);
    }

    public static void setOrder(String orderId, String currencyType, float currencyAmount) {
        Log.i(TAG, "setOrder " + orderId + " " + currencyType + " " + currencyAmount);
    }
}
