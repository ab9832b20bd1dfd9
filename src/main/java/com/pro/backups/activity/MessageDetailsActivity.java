/*
 * Shows one message and lets the user delete it. onCreate reads the message id from the "ID" extra
 * and calls getDetail, which fills the title, content and time from the MessageDetailsBean data.
 * The delete action in the title bar posts the id. On a 200 code it sets result 1000 and finishes,
 * and MessageListActivity reloads its list on that result.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.bean.MessageDetailsBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_right, tv_details, tv_details_title, tv_time;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_details_title = (TextView) findViewById(R.id.tv_details_title);
        tv_details = (TextView) findViewById(R.id.tv_details);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_right = (TextView) findViewById(R.id.tv_right);

        iv_back.setOnClickListener(this);
        tv_title.setText("消息详情");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("删除");
        // Delete starts at once on tap, with no confirmation step.
        tv_right.setOnClickListener((view) -> {
            delete();
        });

        // With no "ID" extra the id is 0, and the detail request is still sent with 0.
        id = getIntent().getIntExtra("ID", 0);
        getDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void getDetail() {
        WaitingView.getInstance().showWaitingView(this);
        RetrofitHelper.getInstance().getServer().getDetail(id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A null body or a body without "code" leaves the fields empty and shows nothing.
                // The waiting view is already closed by then.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200)
                        showToast(response.body().get("msg").getAsString());
                    else {
                        // The whole response object is parsed into the bean, and the three fields
                        // are set only when its data part exists.
                        MessageDetailsBean messageDetailsBean = new Gson().fromJson(response.body(), MessageDetailsBean.class);
                        if (messageDetailsBean != null && messageDetailsBean.getData() != null) {
                            tv_details_title.setText(messageDetailsBean.getData().getTitle());
                            tv_details.setText(messageDetailsBean.getData().getContent());
                            tv_time.setText(messageDetailsBean.getData().getCreateTime());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("获取消息详情失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    public void delete() {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> itemMap = new HashMap<>();
        // The single id is sent as its decimal string, so 42 becomes "42".
        itemMap.put("ids", String.valueOf(id));
        RetrofitHelper.getInstance().getServer().delMsg(JSONUtils.generateRequestBody(itemMap)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200)
                        showToast(response.body().get("msg").getAsString());
                    else {
                        // Result 1000 is set only after a successful delete. Leaving through
                        // iv_back finishes with the default result, so the list does not reload.
                        setResult(1000);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("删除消息失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
