// Stand-in for the game's bridge to Unity (Unity is not here): each message the SDK sends is
// written to the log on one line under the tag "UnityPlayerBridge", so a run can read what the
// game would hear.
package com.solnevik.core;

import android.util.Log;

public class UnityPlayerBridge {
    public static final String TAG = "UnityPlayerBridge";

    public static void sendMsg(String object, String method, String message) {
        Log.i(TAG, object + " " + method + " " + message);
    }
}
