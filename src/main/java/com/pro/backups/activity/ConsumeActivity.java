/*
 * Loads the consumption history from the server once, when the screen opens. It shows only the
 * records whose status is "1" in a vertical list, or a note view when none of them match. The
 * request is queued through Retrofit, so the waiting overlay opened before the call is closed in
 * both callbacks. Building the list and switching visibility both happen in onResponse.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.adapter.ConsumeAdapter;
import com.pro.backups.bean.ConsumeBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConsumeActivity extends BaseActivity {

    private RecyclerView rv;
    private TextView mTvOrderNote;
    /**
     * Becomes true once any record with status "1" is seen, and decides whether the list or the
     * note is visible.
     */
    private boolean status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);

        rv = findViewById(R.id.rv);
        mTvOrderNote = findViewById(R.id.tv_order_note);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("消费记录");

        // Loading starts only after the views are bound, because the response handler writes into
        // rv and mTvOrderNote.
        getHistory();
    }

    /**
     * A non-200 code shows the server's msg as a toast. A body without code, or an empty or
     * missing data array, leaves both views as the layout set them.
     */
    private void getHistory() {
        WaitingView.getInstance().showWaitingView(this);
        RetrofitHelper.getInstance().getServer().history().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        ConsumeBean bean = new Gson().fromJson(response.body(), ConsumeBean.class);
                        // Example: three records with statuses "1", "0" and "1" give a two-item
                        // list and set status to true, so the list is shown and the note hidden.
                        if(bean != null && bean.getData() != null && bean.getData().size() > 0) {
                            List<ConsumeBean.DataBean> list = new ArrayList<>();
                            list.clear();
                            for (ConsumeBean.DataBean item : bean.getData()) {
                                if (item.getStatus().equals("1")) {
                                    status = true;
                                    list.add(item);
                                }
                            }
                            rv.setLayoutManager(new LinearLayoutManager(ConsumeActivity.this, LinearLayoutManager.VERTICAL, false));
                            // The adapter is set even when the filtered list is empty; only the
                            // visibility switch below decides what the user sees.
                            rv.setAdapter(new ConsumeAdapter(ConsumeActivity.this, list));
                            if (status) {
                                rv.setVisibility(View.VISIBLE);
                                mTvOrderNote.setVisibility(View.GONE);
                            } else {
                                rv.setVisibility(View.GONE);
                                mTvOrderNote.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed request only toasts and closes the overlay, leaving the layout's
                // default visibility in place.
                showToast("获取消费记录失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
