package com.solnevik.cn.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevik.cn.core.login.QQLoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the example share: the game's side of the host, waiting, reading the log. */
public final class TestHost {
    /** Runs the main looper until done holds, letting answers from other threads arrive (at most 10 s). */
    public static void runUntil(BooleanSupplier done) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            looper.poll(50);
            looper.idle();
        }
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }

    /** Runs the main looper until every request of the Kalle stand-in has answered. */
    public static void runUntilRequestsAnswered() {
        runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("Kalle")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String lastLog(String tag) {
        List<String> messages = logs(tag);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Lays the view out on 1080 x 4000 px and gives the TextViews in it, in order. */
    public static List<TextView> layOutTexts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return texts(view, new ArrayList<>());
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Serves QQ's user info on 127.0.0.1 for that token and openid, and points the QQ stand-in at it. */
    public static HttpServer serveQQUserInfo(String accessToken, String openId, String info) throws Exception {
        HttpServer qq = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        qq.createContext("/user/get_user_info", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean known = query.contains("access_token=" + accessToken) && query.contains("openid=" + openId);
            byte[] body = (known ? info : "{\"ret\":-1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        qq.start();
        System.setProperty("qq.api.url", "http://127.0.0.1:" + qq.getAddress().getPort() + "/");
        return qq;
    }

    /** Calls loginQQ, opens the login screen that it starts and gives it the QQ app's answer. */
    public static QQLoginActivity loginQQ(Activity game, String appInfo, int resultCode, Intent answer) {
        LoginManager.loginQQ(game, appInfo);
        QQLoginActivity login = Robolectric.buildActivity(QQLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(request.intent, resultCode, answer);
        return login;
    }
}
