/*
 * Robolectric tests of AdManager.initAdSdk against a local SdkServer. Each test points
 * UrlConfig.URL_ROOT at a server, starts the SDK, and reads the TTAdSdk log tag to see which app
 * ID the ad SDK was started with. A good sync must save the server's version and config map
 * through SPUtils. The default data must be used on a timeout, on a rejected sign and when the
 * server has no config for the requested key.
 */
package com.solnevik.cn.core;

import static com.solnevik.cn.core.TestHost.lastLog;
import static com.solnevik.cn.core.TestHost.logs;
import static com.solnevik.cn.core.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.cn.core.utils.SPUtils;
import com.solnevik.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final String SECRET = "s3cr3tKey-0042";
    /**
     * Fallback config passed to initAdSdk. Its app ID differs from the server's, so the log shows
     * which one was used.
     */
    private static final String DEFAULT = "{\"TTappid\":\"9000001\"}";
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A server for game1 with the right secret, one config under main, version 7, an empty
        // activity list and no banner.
        server = new SdkServer("game1", SECRET, Collections.singletonMap("main", "{\"TTappid\":\"5001234\"}"), 7, "[]", null);
        // URL_ROOT is static and shared, so every request goes to this server until a test changes
        // the root.
        UrlConfig.URL_ROOT = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initAndWait(String secret, String configKey) {
        // Counting log lines before the call lets the wait end on the next start, even when
        // earlier starts have already logged.
        int started = logs("TTAdSdk").size();
        AdManager.initAdSdk(activity, "game1", secret, configKey, DEFAULT, true);
        runUntil(() -> logs("TTAdSdk").size() > started);
    }

    @Test
    public void syncSavesServerConfigAndStartsPangleWithItsAppId() {
        initAndWait(SECRET, "main");

        assertEquals("init appId=5001234", lastLog("TTAdSdk"));
        assertEquals(7, SPUtils.getInstance().getInt(Constants.LastVersion, 0));
        // The saved config is a JSON object keyed by config key, and each value is the config
        // string itself.
        assertEquals("{\"main\":\"{\\\"TTappid\\\":\\\"5001234\\\"}\"}", SPUtils.getInstance().getString(Constants.ConfigData));
    }

    @Test
    public void defaultDataIsUsedWhenTheServerGivesNoUsableConfig() throws Exception {
        // no answer within 3 s
        try (ServerSocket silent = new ServerSocket(0)) {
            // This socket accepts the connection but never replies, so the sync can only time out.
            UrlConfig.URL_ROOT = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            AdManager.initAdSdk(activity, "game1", SECRET, "main", DEFAULT, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two seconds in, the ad SDK must not have started yet.
            assertTrue(logs("TTAdSdk").isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("init appId=9000001", lastLog("TTAdSdk"));
        }
        // the closed connection's late failure is dropped, so Pangle was started once
        TestHost.runUntilRequestsAnswered();
        assertEquals(1, logs("TTAdSdk").size());
        UrlConfig.URL_ROOT = server.url();

        // the sign made with a wrong secret is rejected
        initAndWait("wrongSecret1", "main");
        assertEquals("init appId=9000001", lastLog("TTAdSdk"));
        // A rejected sign saves nothing, so the version read back stays at its default of 0.
        assertEquals(0, SPUtils.getInstance().getInt(Constants.LastVersion, 0));

        // the server's map has no entry for the key
        initAndWait(SECRET, "absent");
        assertEquals("init appId=9000001", lastLog("TTAdSdk"));
        // With no entry for the key, the server's version is still saved and the default data is
        // stored under that key.
        assertEquals(7, SPUtils.getInstance().getInt(Constants.LastVersion, 0));
        assertEquals("{\"absent\":\"" + DEFAULT.replace("\"", "\\\"") + "\"}", SPUtils.getInstance().getString(Constants.ConfigData));

        try {
            // An empty gameId must throw NullPointerException straight out of initAdSdk.
            AdManager.initAdSdk(activity, "", SECRET, "main", DEFAULT, true);
            fail("an empty gameId must throw");
        } catch (NullPointerException expected) {
        }
    }
}
