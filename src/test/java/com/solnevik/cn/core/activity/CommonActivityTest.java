/*
 * Robolectric tests of CommonActivity, the activities screen. open starts a local SdkServer with
 * two goods entries and an optional banner, starts the SDK, opens the screen and waits for the
 * answers. The tests check the row texts, the strike-through on the original price only, and the
 * close button. They also check that a rebound row counts down from the current time and shows 0秒
 * once ended, that no banner leaves the list empty, and how GoodsAdapter.formatDateTime writes
 * durations.
 */
package com.solnevik.cn.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solnevik.cn.core.AdManager;
import com.solnevik.cn.core.R;
import com.solnevik.cn.core.TestHost;
import com.solnevik.cn.core.config.UrlConfig;
import com.solnevik.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    /**
     * Each %d takes an end time in seconds. The first entry has one item with an image URL and one
     * with an empty img.
     */
    private static final String GOODS = "[{\"title\":\"新春礼包\",\"price\":\"6\",\"originalprice\":\"30\",\"endtime\":%d,"
            + "\"gameitems\":[{\"itemname\":\"金币\",\"img\":\"http://127.0.0.1:9/coin.png\"},{\"itemname\":\"钻石\",\"img\":\"\"}]},"
            + "{\"title\":\"周末特惠\",\"price\":\"12\",\"originalprice\":\"45\",\"endtime\":%d,"
            + "\"gameitems\":[{\"itemname\":\"体力\",\"img\":\"\"}]}]";

    /** Opens the screen as a game does (the SDK started first) and waits for the server's answers. */
    private CommonActivity open(String banner) throws Exception {
        // The first entry ends two days and one minute from now, and the second one hour from now.
        long now = System.currentTimeMillis() / 1000;
        SdkServer server = new SdkServer("game1", "s3cr3tKey-0042", Collections.singletonMap("main", "{}"), 1,
                String.format(GOODS, now + 2 * 86400 + 60, now + 3600), banner);
        UrlConfig.URL_ROOT = server.url();
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            AdManager.initAdSdk(game, "game1", "s3cr3tKey-0042", "main", "{}", true);
            CommonActivity.jump(game, "[]");
            CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            // Waits until the request threads end and the looper delivers their answers, so the
            // screen holds its final list.
            TestHost.runUntilRequestsAnswered();
            return screen;
        } finally {
            // The server stops once the answers are in, and the screen keeps what it received.
            server.stop();
        }
    }

    @Test
    public void screenShowsTheGoodsWithCountdownAndItemsAndCloses() throws Exception {
        CommonActivity screen = open("http://127.0.0.1:9/banner.png");
        List<TextView> shown = TestHost.layOutTexts(screen.findViewById(R.id.recyclerView));
        List<String> words = new ArrayList<>();
        for (TextView text : shown) {
            words.add(text.getText().toString());
        }
        // Each goods row yields title, original price, current price, countdown, then one text per
        // item, which puts the countdowns at indexes 3 and 9.
        assertEquals(Arrays.asList("新春礼包", "原价：30", "现价：6", "金币", "钻石", "周末特惠", "原价：45", "现价：12", "体力"),
                withoutCountdowns(words));
        // Two days and 60 s, minus the few seconds elapsed, still starts with 2天0小时.
        assertTrue(words.get(3), words.get(3).startsWith("本次活动倒计时：2天0小时"));
        // One hour minus a few seconds reads 59分钟5x秒, or exactly 1小时0分钟0秒 if no second has passed
        // yet.
        assertTrue(words.get(9), words.get(9).matches("本次活动倒计时：(59分钟5\\d秒|1小时0分钟0秒)"));
        // Only the original price is struck through. The current price at index 2 is not.
        assertTrue((shown.get(1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(0, shown.get(2).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rowBoundAgainCountsFromNowAndShowsZeroOnceEnded() throws Exception {
        CommonActivity screen = open("http://127.0.0.1:9/banner.png");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Layout is needed so that findViewHolderForAdapterPosition finds a bound holder.
        TestHost.layOutTexts(list);
        GoodsAdapter adapter = (GoodsAdapter) list.getAdapter();
        // the second goods row, after the banner
        BaseViewHolder row = (BaseViewHolder) list.findViewHolderForAdapterPosition(2);
        TextView countdown = row.getView(R.id.tv_goods_count_time);
        long end = adapter.getData().get(1).endtime;

        // Sleeping more than two seconds makes a countdown from the current time differ from the
        // first bind.
        Thread.sleep(2100);
        adapter.onBindViewHolder(row, 2);
        shadowOf(Looper.getMainLooper()).idle();
        long left = end - System.currentTimeMillis() / 1000;
        // Either value passes, because a second boundary may fall between the bind and the
        // computation of left.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches(
                "本次活动倒计时：(" + GoodsAdapter.formatDateTime(left - 1) + "|" + GoodsAdapter.formatDateTime(left) + ")"));

        // Moving the end back two hours puts it about an hour in the past, so the countdown must
        // read 0秒.
        adapter.getData().get(1).endtime = end - 7200;
        adapter.onBindViewHolder(row, 2);
        assertEquals("本次活动倒计时：0秒", countdown.getText().toString());
    }

    private static List<String> withoutCountdowns(List<String> words) {
        List<String> rest = new ArrayList<>(words);
        // Countdown texts change with time, so they are dropped and the rest is compared exactly.
        rest.removeIf(word -> word.startsWith("本次活动倒计时"));
        return rest;
    }

    @Test
    public void replyWithoutBannerLeavesTheListEmpty() throws Exception {
        // With a null banner the list stays empty, even though the server still sends two goods
        // entries.
        CommonActivity screen = open(null);
        assertTrue(((GoodsAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).getData().isEmpty());
    }

    @Test
    public void formatDateTimeDropsOnlyLeadingZeroUnits() {
        // 90061 is 86400 + 3600 + 60 + 1. Zero units inside stay, as in 86401, while leading zero
        // units are dropped, as in 120 and 59.
        assertEquals("1天1小时1分钟1秒", GoodsAdapter.formatDateTime(90061));
        assertEquals("1天0小时0分钟1秒", GoodsAdapter.formatDateTime(86401));
        assertEquals("1小时0分钟5秒", GoodsAdapter.formatDateTime(3605));
        assertEquals("2分钟0秒", GoodsAdapter.formatDateTime(120));
        assertEquals("59秒", GoodsAdapter.formatDateTime(59));
    }
}
