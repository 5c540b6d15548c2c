/*
 * Robolectric tests of LoginManager's QQ and WeChat paths, read back from the messages logged
 * under UnityPlayerBridge.TAG. Each message is a method name followed by a JSON payload. The QQ
 * tests drive QQLoginActivity through TestHost.loginQQ with a scripted answer from the QQ app. The
 * WeChat test hands user JSON straight to getWXLoginSuccess and checks success, a re-decoded
 * nickname and the error when unionid is missing.
 */
package com.solnevik.cn.core;

import static com.solnevik.cn.core.TestHost.lastLog;
import static com.solnevik.cn.core.TestHost.loginQQ;
import static com.solnevik.cn.core.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solnevik.cn.core.login.QQLoginActivity;
import com.solnevik.core.UnityPlayerBridge;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * appId and authorities in the shape that QQLoginActivity.jump expects.
     */
    private static final String APP_INFO = "{\"appId\":\"1109001\",\"authorities\":\"com.example.game.fileprovider\"}";
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Strips the prefix and method name from the last Unity message and parses the rest. If the
     * last message was for another method, parsing fails with JSONException.
     */
    private static JSONObject unityMessage(String method) throws Exception {
        return new JSONObject(lastLog(UnityPlayerBridge.TAG).replace("PottingMobile " + method + " ", ""));
    }

    @Test
    public void qqLoginSendsTheUserInfoToUnity() throws Exception {
        // User info is served only for this token and openid, which match key_response below. Any
        // other pair gets ret -1.
        HttpServer qq = TestHost.serveQQUserInfo("tok-1", "OPEN42", "{\"ret\":0,\"nickname\":\"小明\",\"figureurl_qq_1\":\"http://q.example/40\"}");
        try {
            QQLoginActivity login = loginQQ(game, APP_INFO, Activity.RESULT_OK, new Intent().putExtra("key_response",
                    "{\"access_token\":\"tok-1\",\"expires_in\":\"7776000\",\"openid\":\"OPEN42\"}"));
            // The user-info fetch answers asynchronously, so the looper runs until the login
            // screen finishes.
            runUntil(login::isFinishing);
        } finally {
            // Stopped in finally so a failed wait does not leave the port bound.
            qq.stop(0);
        }
        JSONObject message = unityMessage("loginUseQQComplete");
        assertEquals("OPEN42", message.getString("UserID"));
        assertEquals("小明", message.getString("UserName"));
        assertEquals("http://q.example/40", message.getString("PictureURL"));
        // Success is reported with Code as the string 200, not a number.
        assertEquals("200", message.getString("Code"));
    }

    @Test
    public void qqLoginCancelledSendsErrorToUnity() {
        // A cancel needs no user-info server: the screen finishes at once, and Unity gets Code -1
        // with the cancel message.
        QQLoginActivity login = loginQQ(game, APP_INFO, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        assertEquals("PottingMobile loginUseQQComplete {\"Code\":\"-1\",\"Msg\":\"用户取消\"}", lastLog(UnityPlayerBridge.TAG));
    }

    @Test
    public void wxLoginAndItsAnswers() throws Exception {
        // loginWx keeps the app ID and secret in static fields and creates the WeChat API object.
        LoginManager.loginWx(game, "wx0123456789", "wxSecret");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(LoginManager.getWxApi());
        assertEquals("wx0123456789", LoginManager.wxAppId);
        assertEquals("wxSecret", LoginManager.wxAppSecret);

        JSONObject user = new JSONObject()
                .put("unionid", "UNION7")
                .put("nickname", new String("小红".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1))
                .put("headimgurl", "http://wx.example/head");
        LoginManager.getWXLoginSuccess(user);
        JSONObject message = unityMessage("loginUseWxComplete");
        assertEquals("UNION7", message.getString("UserID"));
        assertEquals("小红", message.getString("UserName"));
        assertEquals("http://wx.example/head", message.getString("PictureURL"));
        assertEquals("200", message.getString("Code"));

        // Without unionid, the JSONException message is sent to Unity with Code -1.
        user.remove("unionid");
        LoginManager.getWXLoginSuccess(user);
        assertEquals("PottingMobile loginUseWxComplete {\"Code\":\"-1\",\"Msg\":\"No value for unionid\"}", lastLog(UnityPlayerBridge.TAG));
    }
}
