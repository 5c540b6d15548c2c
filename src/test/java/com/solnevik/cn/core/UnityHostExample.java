/*
 * Runs the SDK end to end as a Unity game would. A local SdkServer supplies config version 12, two
 * goods entries and a banner, and a local HTTP server answers QQ user info. Then the ad SDK,
 * statistics, WeChat and QQ logins and the activities screen are driven in turn. Finally it prints
 * the saved config, every message under the ad, statistics and Unity tags, and the texts laid out
 * in the activities list.
 */
package com.solnevik.cn.core;

import static com.solnevik.cn.core.TestHost.logs;
import static com.solnevik.cn.core.TestHost.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solnevik.cn.core.activity.CommonActivity;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.login.QQLoginActivity;
import com.solnevik.cn.core.utils.SPUtils;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.server.SdkServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The start: plays the Unity game's part against the stand-ins and prints what comes back.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // End time in seconds, one day plus 3725 s from now, where 3725 is 3600 + 120 + 5. The
        // countdown therefore starts near 1天1小时2分钟5秒.
        long end = System.currentTimeMillis() / 1000 + 86400 + 3725;
        // Game ID, secret, one config under main, version 12, the goods JSON and a banner URL, in
        // constructor order.
        SdkServer server = new SdkServer("demoGame", "demoSecret2024", Collections.singletonMap("main", "{\"TTappid\":\"5100001\"}"), 12,
                "[{\"title\":\"首充礼包\",\"price\":\"6\",\"originalprice\":\"30\",\"endtime\":" + end + ",\"gameitems\":[{\"itemname\":\"金币x1000\",\"img\":\"\"},{\"itemname\":\"钻石x60\",\"img\":\"\"}]},"
                        + "{\"title\":\"限时特惠\",\"price\":\"12\",\"originalprice\":\"68\",\"endtime\":" + end + ",\"gameitems\":[{\"itemname\":\"体力x50\",\"img\":\"\"}]}]",
                "http://127.0.0.1:9/banner.png");
        // Token and openid must match the key_response passed to loginQQ below, or user info is
        // refused with ret -1.
        HttpServer qq = TestHost.serveQQUserInfo("demoToken", "DEMO_OPENID", "{\"ret\":0,\"nickname\":\"QQ玩家\",\"figureurl_qq_1\":\"http://127.0.0.1:9/qq.png\"}");
        // Set before initAdSdk so the sync and the screen's later requests go to the local server.
        UrlConfig.URL_ROOT = server.url();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The default app ID differs from the server's, so the TTAdSdk log shows whether the sync
        // was used.
        AdManager.initAdSdk(game, "demoGame", "demoSecret2024", "main", "{\"TTappid\":\"5000000\"}", true);
        runUntil(() -> !logs("TTAdSdk").isEmpty());

        // Statistics calls in session order: init, resume, a level start and finish, a purchase,
        // an order, then pause.
        StatisticsManager.initStatistics(game, "umengKey", "reyunKey", "trackingKey", "demoChannel");
        StatisticsManager.onResume();
        StatisticsManager.startLevel("1");
        StatisticsManager.finishLevel("1");
        StatisticsManager.buy("sword", 1, 30);
        StatisticsManager.reyunTrackingIO_setOrder("order-1", "CNY", 6f);
        StatisticsManager.onPause();

        LoginManager.loginWx(game, "wxDemoAppId", "wxDemoSecret");
        // Drains the main looper after loginWx before the user info is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        // WeChat isn't installed here; the game's own wxapi.WXEntryActivity hands on the user info it fetched
        LoginManager.getWXLoginSuccess(new JSONObject().put("unionid", "DEMO_UNIONID").put("nickname", "wxPlayer")
                .put("headimgurl", "http://127.0.0.1:9/wx.png"));
        QQLoginActivity qqLogin = TestHost.loginQQ(game, "{\"appId\":\"1109000001\",\"authorities\":\"com.demo.fileprovider\"}",
                Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"access_token\":\"demoToken\",\"expires_in\":\"7776000\",\"openid\":\"DEMO_OPENID\"}"));
        // QQ user info arrives asynchronously, and the login screen finishing marks the end of
        // that login.
        runUntil(qqLogin::isFinishing);

        CommonActivity.jump(game, "[]");
        // Builds the screen from the intent that jump started, the same way the system would.
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Waits for the screen's requests to be answered before both servers stop.
        TestHost.runUntilRequestsAnswered();
        server.stop();
        qq.stop(0);

        System.out.println("== Saved config: version " + SPUtils.getInstance().getInt(Constants.LastVersion, 0)
                + ", " + SPUtils.getInstance().getString(Constants.ConfigData));
        for (String tag : new String[]{"TTAdSdk", "ReYunGame", "Tracking", UnityPlayerBridge.TAG}) {
            System.out.println("== " + tag);
            for (String message : logs(tag)) {
                System.out.println("  " + message);
            }
        }
        System.out.println("== Activities screen");
        // Laying the list out makes RecyclerView bind its rows, so their texts can be read.
        for (TextView text : TestHost.layOutTexts(screen.findViewById(R.id.recyclerView))) {
            System.out.println("  " + text.getText());
        }
    }
}
