/*
 * A guide screen shown only on first launch, which fetches its page images from the server and
 * then hands off to SplashActivity. A "LOGIN" preference flag decides whether the guide runs at
 * all, and the flag is cleared as soon as the guide starts. getImg fills beanList and attaches a
 * GuideAdapter to the indicator-backed ViewPager. The page listener combines the last-page and
 * dragging flags to detect a swipe past the final page. That swipe, the skip button and a
 * returning launch all start SplashActivity and finish this activity.
 */
package com.pro.backups.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.adapter.GuideAdapter;
import com.pro.backups.bean.ImageBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideActivity extends BaseActivity {

    /**
     * 跳过按钮
     */
    private ImageView iv_jump;
    /**
     * 页面指示器view
     */
    private FixedIndicatorView fiv;
    private ViewPager vp;

    private IndicatorViewPager indicatorViewPager;

    /**
     * Set by the page listener: isDragPage while the user is dragging, and isLastPage while the
     * last image is selected. Together they detect a drag attempt beyond the end.
     */
    private boolean isDragPage;
    private boolean isLastPage;

    /**
     * 引导页图片
     */
    public List<ImageBean.DataBean> beanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        SharedPreferences preferences = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("IS_FIRST_ENTER", true);
        // Returning launches skip straight to SplashActivity before any views are looked up.
        if (!isFirst) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            // The flag is cleared before the images load, so the guide shows only once even if the
            // request fails or the user leaves early.
            preferences.edit().putBoolean("IS_FIRST_ENTER", false).apply();

            iv_jump = this.findViewById(R.id.iv_jump);
            vp = this.findViewById(R.id.vp);
            fiv = this.findViewById(R.id.fiv);

            indicatorViewPager = new IndicatorViewPager(fiv, vp);

            getImg();

            iv_jump.setOnClickListener(v -> {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            });

            /*
             * 监听引导页打开位置
             * */
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    Log.e("guide", "onPageScrolled>isLastPage>" + isLastPage);
                    Log.e("guide", "onPageScrolled>isDragPage>" + isDragPage);
                    Log.e("guide", "onPageScrolled>positionOffsetPixels>" + i1);
                    // On the last page a further drag cannot move, so the offset stays 0 while
                    // dragging, and that triggers the exit. onPageScrolled fires repeatedly, and
                    // isJump keeps SplashActivity from being started more than once.
                    if (isLastPage && isDragPage && i1 == 0 && !isJump) {
                        isJump = true;
                        startActivity(new Intent(GuideActivity.this, SplashActivity.class));
                        finish();
                    }
                }

                @Override
                public void onPageSelected(int i) {
                    // With an empty beanList the expression compares against -1, so isLastPage
                    // stays false.
                    isLastPage = i == beanList.size() - 1;
                    Log.e("guide", "onPageSelected>" + isLastPage);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; settling or idle clears the
                    // flag.
                    isDragPage = i == 1;
                    Log.e("guide", "onPageScrollStateChanged>" + isDragPage);
                }
            });
        }
    }

    /**
     * Set on the first swipe-past exit so later scroll callbacks do nothing.
     */
    private boolean isJump = false;

    /*
     * 获取引导页图片
     * */
    private void getImg() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        Call<JsonObject> call = RetrofitHelper.getInstance().getServer().getImg(JSONUtils.generateRequestBody(map));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        ImageBean imageBean = new Gson().fromJson(response.body(), ImageBean.class);
                        // If data is missing or empty, no adapter is set and the skip button is
                        // the only way out.
                        if (imageBean != null && imageBean.getData() != null && imageBean.getData().size() > 0) {
                            beanList.clear();
                            beanList.addAll(imageBean.getData());
                            // With a single page no page change happens to set isLastPage in
                            // onPageSelected, so it is set here so that one drag exits.
                            if (beanList.size() == 1) {
                                isLastPage = true;
                            }
                            // The adapter is attached only after beanList holds the new data.
                            indicatorViewPager.setAdapter(new GuideAdapter(GuideActivity.this));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the pager stays empty; only the skip button leads on.
                showToast("获取失败");
            }
        });
    }
}
