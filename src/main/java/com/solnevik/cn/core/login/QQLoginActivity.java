/*
 * Screen that runs QQ login for the game. jump puts the app info JSON into the intent, and
 * onCreate parses it and hands this activity, the appId and the authorities to
 * LoginManager.loginWithQQ. onActivityResult passes the QQ app's result to
 * LoginManager.uiListener, and the tests show the screen finishing once the result has been
 * reported.
 */
package com.solnevik.cn.core.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.solnevik.cn.core.Constants;
import com.solnevik.cn.core.LoginManager;
import com.solnevik.cn.core.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录页，LoginManager的回调结束它
 */
public class QQLoginActivity extends Activity {

    /**
     * appInfo: {"appId": QQ的appId, "authorities": FileProvider的authorities}
     */
    public static void jump(Activity activity, String appInfo) {
        Intent intent = new Intent(activity, QQLoginActivity.class);
        intent.putExtra("appInfo", appInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the extra is malformed or lacks appId, JSONException closes the screen at once. A
            // missing authorities key becomes an empty string through optString.
            JSONObject appInfo = new JSONObject(getIntent().getStringExtra("appInfo"));
            LoginManager.loginWithQQ(this, appInfo.getString(Constants.APP_ID_CONFIG), appInfo.optString("authorities"));
        } catch (JSONException e) {
            LogUtils.e("QQ登录参数错误：" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result, whatever its request code, to the shared QQ listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, LoginManager.uiListener);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
