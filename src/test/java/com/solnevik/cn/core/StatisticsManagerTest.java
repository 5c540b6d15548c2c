/*
 * Robolectric tests of StatisticsManager that read what reaches the ReYunGame and Tracking log
 * tags. Test a checks that level events sent before initStatistics are dropped, and that the
 * finish-level event carries its level, channel, platform, previous event and SDK version. Test b
 * checks that an empty channel becomes default, that custom-event data is passed through, and that
 * payments reach Tracking.
 */
package com.solnevik.cn.core;

import static com.solnevik.cn.core.TestHost.lastLog;
import static com.solnevik.cn.core.TestHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The first test must run before any initStatistics: the SDK keeps its state in static fields.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void a_levelEventsReachReYunOnlyAfterInit() {
        StatisticsManager.startLevel("1");
        StatisticsManager.onResume();
        // Nothing may reach ReYunGame before init.
        assertTrue(logs("ReYunGame").isEmpty());

        StatisticsManager.initStatistics(activity, "umengKey", "reyunKey", "trackingKey", "huawei");
        StatisticsManager.startLevel("3");
        StatisticsManager.finishLevel("3");
        StatisticsManager.onPause();

        // The first ReYunGame log must be the init line with the key and channel.
        assertEquals("init appKey=reyunKey channel=huawei", logs("ReYunGame").get(0));
        String finish = lastLog("ReYunGame");
        assertTrue(finish, finish.startsWith("setEvent um_plus_game_finishlevel {"));
        // Every one of these parameters must appear in the finish-level event.
        for (String param : new String[]{"game_level=3", "channel=huawei", "platform=Android",
                "previous_eventid=um_plus_game_startlevel", "pottingMobSDKVersion=1.1.3"}) {
            assertTrue(finish, finish.contains(param));
        }
    }

    @Test
    public void b_emptyChannelCustomEventAndTrackingIo() {
        // An empty channel is reported as default to both ReYunGame and Tracking.
        StatisticsManager.initStatistics(activity, "", "reyunKey", "trackingKey", "");
        assertEquals("init appKey=reyunKey channel=default", logs("ReYunGame").get(0));
        assertEquals("init appKey=trackingKey channel=default", logs("Tracking").get(0));

        StatisticsManager.customEvent("tutorial", "{\"step\": [1]}");
        String event = lastLog("ReYunGame");
        // The custom event's value is sent whole under DataError, as the raw string.
        assertTrue(event, event.startsWith("setEvent tutorial {") && event.contains("DataError={\"step\": [1]}"));
        assertTrue(event, event.contains("channel=default"));

        StatisticsManager.reyunTrackingIO_setPayment("order-9", "alipay", "CNY", 6.0f);
        // The payment reaches Tracking with order, method, currency and amount in that order.
        assertEquals("setPayment order-9 alipay CNY 6.0", lastLog("Tracking"));
    }
}
