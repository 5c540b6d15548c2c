// Stand-in for the QQ SDK's user info call (a sign-in service, not served): GETs
// <base>user/get_user_info for the session's token and openid, off the main thread, and answers
// on the main thread. The base URL is the system property "qq.api.url".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    final JSONObject info = new JSONObject(get());
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(info);
                        }
                    };
                } catch (final Exception e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new UiError(-2, "获取用户信息失败", String.valueOf(e)));
                        }
                    };
                }
                main.post(answer);
            }
        }).start();
    }

    private String get() throws Exception {
        // In this stub the base URL can be changed with the "qq.api.url" system property, unlike
        // the QQ SDK, which always sends this request to its own fixed host.
        String url = System.getProperty("qq.api.url", "https://graph.qq.com/") + "user/get_user_info"
                + "?oauth_consumer_key=" + URLEncoder.encode(token.appId, "UTF-8")
                + "&access_token=" + URLEncoder.encode(String.valueOf(token.accessToken), "UTF-8")
                + "&openid=" + URLEncoder.encode(String.valueOf(token.openId), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != 200) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
