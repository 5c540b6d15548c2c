// Stand-in for Pangle's ad SDK (an ad service, not served): init logs the app id it was started
// with on one line under the tag "TTAdSdk".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init appId=" + config.appId);
    }
}
