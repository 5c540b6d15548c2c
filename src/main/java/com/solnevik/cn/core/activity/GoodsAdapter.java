/*
 * Binds activity offers to rows that show the original and current price, the title, a live
 * countdown to the offer's end and a four-column grid of its game items. Each bind cancels any
 * timer already attached to the row's countdown TextView, starts a new one and records it in
 * countDownMap, so cancelAllTimers can stop every timer when the host screen closes.
 * formatDateTime turns the remaining seconds into day, hour, minute and second text, and the inner
 * GoodsItem adapter sizes each item cell to a quarter of the screen width minus 40dp.
 */
package com.solnevik.cn.core.activity;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solnevik.cn.core.R;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.UIUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 商品
 */
public class GoodsAdapter extends BaseQuickAdapter<ActivityGoodsBean, BaseViewHolder> {
    /**
     * Keyed by the countdown TextView's hash code, so rebinding a recycled row replaces that
     * view's entry instead of adding one.
     */
    private SparseArray<CountDownTimer> countDownMap;
    //绑定条目时的本机时间
    private long nowTime = System.currentTimeMillis();

    public GoodsAdapter(@Nullable List<ActivityGoodsBean> data) {
        super(R.layout.item_common_activity, data);
        countDownMap = new SparseArray<>();
    }

    @Override
    public @NotNull
    BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);

    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, final ActivityGoodsBean item) {
        holder.setText(R.id.tv_old_price, "原价：" + item.getOriginalprice())
                .setText(R.id.tv_real_price, "现价：" + item.getPrice())
                .setText(R.id.tv_goods_title, item.getTitle());
        ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        final TextView tvTime = holder.getView(R.id.tv_goods_count_time);
        // Refreshed on every bind so the countdown length is measured from the moment the row is
        // bound.
        nowTime = System.currentTimeMillis();
        // getEndtime is in seconds and nowTime in milliseconds, so the end is scaled first. 1000L
        // makes the product a long. Example: an end 90 seconds after now gives 90000 ms.
        long endTime = item.getEndtime() * 1000L - nowTime;
        LogUtils.e("时间差：" + endTime + "endtime:" + item.getEndtime() + "nowTime:" + nowTime);

        // A recycled row's TextView still carries the timer from its previous item. Cancelling it
        // keeps two timers from writing to the same view.
        CountDownTimer tag = (CountDownTimer) tvTime.getTag();
        if (tag != null) {
            tag.cancel();
        }

        // The timer ticks every second and shows whole seconds left. onFinish shows 0秒, also when
        // the end time has already passed.
        CountDownTimer timer = new CountDownTimer(endTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.e(item.getTitle() + "倒计时：" + millisUntilFinished);
                // Integer division drops the partial second, so 2500 ms left shows 2秒.
                tvTime.setText(String.format("%s：%s", "本次活动倒计时", formatDateTime(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                onTick(0);
            }
        };
        timer.start();
        //TextView设置新的timer
        tvTime.setTag(timer);
        countDownMap.put(tvTime.hashCode(), timer);

        RecyclerView recyclerViewGoods = holder.getView(R.id.recyclerView_goods);

        // A new four-column grid adapter is made on every bind from the offer's game items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        GoodsItem itemGoods = new GoodsItem(item.getGameitems());
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewGoods.setLayoutManager(gridLayoutManager);
        recyclerViewGoods.setAdapter(itemGoods);

    }

    public void cancelAllTimers() {
        if (countDownMap == null) {
            return;
        }
        LogUtils.e("TAG", "size :  " + countDownMap.size());
        // Cancels each stored timer; a cancelled CountDownTimer no longer calls onTick or
        // onFinish.
        for (int i = 0, length = countDownMap.size(); i < length; i++) {
            CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
                LogUtils.e("timer cancel");
            }
        }
    }

    /**
     * 格式化时间
     *
     * @param second 秒数
     * @return 天、小时、分钟、秒的文字
     */
    public static String formatDateTime(long second) {

        // Splits from the largest unit down. Example: 90061 gives 1 day with 3661 left, then 1
        // hour with 61 left, then 1 minute and 1 second, so the text is 1天1小时1分钟1秒.
        long days = second / 86400;            //转换天数
        second = second % 86400;            //剩余秒数
        long hours = second / 3600;            //转换小时数
        second = second % 3600;                //剩余秒数
        long minutes = second / 60;         //转换分钟
        second = second % 60;                //剩余秒数
        // Only leading zero units are dropped: 3601 seconds gives 1小时0分钟1秒, and 59 gives 59秒.
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分钟" + second + "秒";
        } else {
            if (hours > 0) {
                return hours + "小时" + minutes + "分钟" + second + "秒";
            } else {
                if (minutes > 0) {
                    return minutes + "分钟" + second + "秒";
                } else {
                    return second + "秒";
                }
            }
        }
    }


    private class GoodsItem extends BaseQuickAdapter<ActivityGoodsBean.GameitemsBean, BaseViewHolder> {
        public GoodsItem(@Nullable List<ActivityGoodsBean.GameitemsBean> data) {
            super(R.layout.item_goods, data);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder holder, ActivityGoodsBean.GameitemsBean item) {
            LinearLayout container = holder.getView(R.id.goods_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // A quarter of the screen width after taking off 40dp. Example: on a 1080 px screen
            // where 40dp is 120 px, each cell is (1080 - 120) / 4 = 240 px.
            layoutParams.width = (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2px(getContext(), 40)) / 4;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(layoutParams);
            holder.setText(R.id.tv_goods_name,item.getItemname());

            ImageView imageGoods = holder.getView(R.id.image_goods);
            LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) imageGoods.getLayoutParams();
            // The image is square at the cell width, and Glide's one-argument override loads the
            // picture at that same size for both sides.
            ivLayoutParams.height = (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2px(getContext(), 40)) / 4;
            ivLayoutParams.width = (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2px(getContext(), 40)) / 4;
            imageGoods.setLayoutParams(ivLayoutParams);
            Glide.with(getContext())
                    .load(item.getImg())
                    .fitCenter()
                    .placeholder(R.color.placeholder_color)
                    .error(R.color.placeholder_color)
                    .override((UIUtils.getScreenWidth(getContext()) - UIUtils.dip2px(getContext(), 40)) / 4)
                    .into(imageGoods);
        }
    }

}
