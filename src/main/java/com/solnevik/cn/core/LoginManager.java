/*
 * Runs QQ and WeChat login on the activity's main thread and reports results as JSON with Code and
 * Msg through UnityPlayerBridge.sendMsg. loginWithQQ creates the Tencent instance, logs out any
 * valid session, and starts login. On completion it stores the token and openId, then fetches user
 * info, and each listener callback sends to "loginUseQQComplete" and finishes the activity.
 * loginWx registers the WeChat API, keeps id and secret in static fields, and sends an auth
 * request. It produces no result itself; callers that get the WeChat response use the public
 * getWXLoginSuccess and getWXLoginError, which send to "loginUseWxComplete".
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnevik.cn.core.bean.QQUserBean;
import com.solnevik.cn.core.login.QQLoginActivity;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.core.UnityPlayerBridge;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Null until loginWithQQ runs, and replaced on each call.
     */
    public static Tencent mTencent;
    public static String wxAppId;
    public static String wxAppSecret;
    /**
     * Set by loginWx and returned by getWxApi.
     */
    public static IWXAPI api;
    /**
     * Held statically after loginWithQQ so the listener can be reached outside this method.
     */
    public static IUiListener uiListener;

    public static Tencent getTencent(){
        return mTencent;
    }

    public static IWXAPI getWxApi() {
        return api;
    }

    public static void loginWithQQ(final Activity activity, final String appId, final String appAuthorities) {
        // Posting to the main looper lets callers on any thread start login, with the Tencent
        // calls made on the UI thread.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTencent = Tencent.createInstance(appId, activity, appAuthorities);
                uiListener = new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        JSONObject object = (JSONObject) o;
                        try {
                            String accessToken = object.getString("access_token");
                            String expiresIn = object.getString("expires_in");
                            // openId is written before the emptiness check, and a missing key
                            // throws JSONException into the catch, after which user info is still
                            // requested.
                            openId = object.getString("openid");
                            if (!TextUtils.isEmpty(accessToken)
                                    && !TextUtils.isEmpty(expiresIn)
                                    && !TextUtils.isEmpty(openId)) {
                                mTencent.setAccessToken(accessToken,expiresIn);
                                mTencent.setOpenId(openId);
                                LogUtils.e(openId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IUiListener listener = new IUiListener() {
                            @Override
                            public void onError(UiError uiError) {
                                getQQLoginError(uiError.errorMessage);
                                activity.finish();
                            }

                            @Override
                            public void onComplete(Object o) {
                                LogUtils.e("QQ用户信息",o.toString());
                                // Reads the static openId set by the login callback.
                                getQQLoginSuccess((JSONObject) o, openId);
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                getQQLoginError("用户取消");
                                activity.finish();
                            }
                        };
                        // User info is requested even if the token above was not applied.
                        UserInfo userInfo = new UserInfo(activity, mTencent.getQQToken());
                        userInfo.getUserInfo(listener);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtils.e(uiError.errorMessage + "---" + uiError.errorDetail);
                        getQQLoginError(uiError.errorMessage);
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                        getQQLoginError("用户取消");
                        activity.finish();
                    }
                };
                // Both branches call login, so a valid session is logged out first and the user
                // always goes through a fresh "all" login.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(activity, "all", uiListener);
                } else {
                    mTencent.logout(activity);
                    mTencent.login(activity, "all", uiListener);
                }
            }
        });
    }

    /**
     * Shared by the login callback and the user-info callback that runs after it.
     */
    private static String openId;
    public static void loginQQ(Activity activity,String appInfo) {
        // Starts QQLoginActivity with appInfo; loginWithQQ is not called from here.
        QQLoginActivity.jump(activity, appInfo);
    }

    public static void loginWx(final Activity activity, final String appId, final String appSecret) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                api = WXAPIFactory.createWXAPI(activity, appId, true);
                api.registerApp(appId);
                // Stored for code outside this method; nothing in this class reads them.
                wxAppSecret = appSecret;
                wxAppId = appId;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "SampleGames";
                api.sendReq(req);
            }
        });
    }

    /**
     * QQ failure payload: Code "-1" and Msg, the same shape getWXLoginError sends under another
     * method name.
     */
    private static void getQQLoginError(String errorMsg) {
        JSONObject failObj = new JSONObject();
        try {
            failObj.put("Code","-1");
            failObj.put("Msg",errorMsg);
        } catch (JSONException e){
            e.printStackTrace();
        }
        LogUtils.e(failObj.toString());
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"loginUseQQComplete",failObj.toString());
    }

    private static void getQQLoginSuccess(JSONObject jsonObject, String openId) {
        // UserID comes from the login's openId, not from the user-info response.
        QQUserBean qqUserBean = JSON.parseObject(jsonObject.toString(), QQUserBean.class);
        JSONObject successObj = new JSONObject();
        try {
            successObj.put("UserID", openId);
            successObj.put("UserName", qqUserBean.getNickname());
            successObj.put("UserEmail", "");
            successObj.put("PictureURL", qqUserBean.getFigureurl_qq_1());
            successObj.put("Code","200");
            successObj.put("Msg","QQ用户信息获取成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(successObj.toString());
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"loginUseQQComplete",successObj.toString());
    }

    public static void getWXLoginError(String errorMsg){
        JSONObject failObj = new JSONObject();
        try {
            failObj.put("Code","-1");
            failObj.put("Msg",errorMsg);
        } catch (JSONException e){
            e.printStackTrace();
        }
        LogUtils.e(failObj.toString());
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"loginUseWxComplete",failObj.toString());
    }

    public static void getWXLoginSuccess(JSONObject jsonObject) {
        JSONObject wxUserObj = new JSONObject();
        try {
            // Each getString throws JSONException on a missing key, and the catch then sends an
            // error instead of the profile.
            String avatarUrl = jsonObject.getString("headimgurl");
            //用户昵称
            String nickName = jsonObject.getString("nickname");
            //昵称按 ISO-8859-1 字节重新以 UTF-8 解码
            String unionId = jsonObject.getString("unionid");
            String strNickName = "";
            if (!TextUtils.isEmpty(nickName)) {
                // For example, "é" sent as UTF-8 bytes C3 A9 but read as the two chars "Ã©"
                // becomes "é" again; chars outside Latin-1 turn into "?".
                strNickName = new String(nickName.getBytes("ISO-8859-1"), "UTF-8");
            } else {
                strNickName = nickName;
            }
            wxUserObj.put("UserID",unionId);
            wxUserObj.put("UserName",strNickName);
            wxUserObj.put("UserEmail","");
            wxUserObj.put("PictureURL",avatarUrl);
            wxUserObj.put("Code","200");
            wxUserObj.put("Msg","微信用户信息获取成功");
            // Sent inside the try, so a failure on any field sends only the error payload.
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"loginUseWxComplete",wxUserObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            getWXLoginError(e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            getWXLoginError(e.getLocalizedMessage());
        }
        // Runs on every path, so after an exception it logs a partly filled object.
        LogUtils.e(wxUserObj.toString());
    }
}
