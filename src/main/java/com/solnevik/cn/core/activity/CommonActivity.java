/*
 * Shows a list of activity offers. onCreate sets up a RecyclerView with GoodsAdapter and a header
 * ImageView, then requests the activity data through ApiManager. On success the response's banner
 * URL is loaded into the header and its data array replaces the adapter's list, and onDestroy
 * stops the adapter's countdown timers.
 */
package com.solnevik.cn.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.solnevik.cn.core.ApiManager;
import com.solnevik.cn.core.R;
import com.solnevik.cn.core.callback.NetCallBack;
import com.solnevik.cn.core.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends Activity {
    private ImageView close;
    private RecyclerView recyclerView;
    private GoodsAdapter goodsAdapter;
    private String orders;

    /**
     * Starts this screen with the orders string as an intent extra, which onCreate reads into the
     * orders field.
     */
    public static void jump(Activity activity, String orders) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("orders", orders);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_activity);
        close = findViewById(R.id.close);
        recyclerView = findViewById(R.id.recyclerView);
        // Starts with no data; the list is filled only by setNewInstance when the request
        // succeeds.
        goodsAdapter = new GoodsAdapter(null);
        orders = getIntent().getStringExtra("orders");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Built in code and kept final so the network callback can load the banner into it.
        final ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        goodsAdapter.addHeaderView(imageView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(goodsAdapter);

        ApiManager.getActivitiesWithChannel("0", "CN", new NetCallBack() {
            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before any view changes. If either is missing,
                    // JSONException skips both the banner and the list, and the screen keeps only
                    // the empty header.
                    String data = jsonObject.getString("data");
                    String banner = jsonObject.getString("banner");

                    Glide.with(CommonActivity.this.getApplicationContext())
                            .load(banner)
                            .fitCenter()
                            .placeholder(R.color.placeholder_color)
                            .error(R.color.placeholder_color)
                            .into(imageView);


                    // fastjson maps each element of the data array to an ActivityGoodsBean.
                    // setNewInstance replaces the whole list, which binds the rows and starts
                    // their timers.
                    List<ActivityGoodsBean> activityGoodsBeans = JSON.parseArray(data, ActivityGoodsBean.class);
                    goodsAdapter.setNewInstance(activityGoodsBeans);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String error) {
                // On failure the error is only logged and the list stays empty.
                LogUtils.e(error);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (goodsAdapter != null) {
            // Each bound row runs a CountDownTimer that rewrites its TextView every second.
            // Cancelling them here stops those updates once the screen is gone.
            goodsAdapter.cancelAllTimers();
        }
    }
}
