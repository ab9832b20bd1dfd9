/*
 * Shows one server-provided text page chosen by the POSITION extra. The title is picked locally,
 * and getRule fetches HTML content for the same code and renders it into a single TextView. A code
 * other than 1, 2 or 3 keeps the default title but is still sent to the server.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.bean.RuleBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUsSecondActivity extends BaseActivity {
    private TextView tv;
    private int position = 3;//1，用户协议  2，隐私政策  3，关于我们

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_second);
        tv = (TextView) findViewById(R.id.tv);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Falls back to 3 when the intent carries no POSITION extra.
        position = getIntent().getIntExtra("POSITION", 3);
        String title = "关于我们";
        if (position == 3) {
            title = "关于我们";
        } else if (position == 2) {
            title = "隐私政策";
        } else if (position == 1) {
            title = "用户协议";
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        getRule();
    }


    /**
     * 获取当前页面的协议/说明内容
     */
    private void getRule() {
        WaitingView.getInstance().showWaitingView(this);
        Call<JsonObject> call = RetrofitHelper.getInstance().getServer()
                .getRule(position);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A body without a code field is ignored with no feedback. A non-200 code shows
                // the server's msg field, so such responses are expected to include msg.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        RuleBean bean = new Gson().fromJson(response.body(), RuleBean.class);
                        if (bean != null && bean.getData() != null) {
                            // The content is parsed as HTML, so its tags render as styled text
                            // rather than showing literally.
                            tv.setText(Html.fromHtml(bean.getData().getContent()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure shows a toast here and then closes the spinner.
                showToast("获取失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
