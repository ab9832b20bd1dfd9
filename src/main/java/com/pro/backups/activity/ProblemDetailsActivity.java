/*
 * Shows one common question's title and answer, looked up by the integer ID extra. onCreate sets
 * the header and back button, then getProblemDetail requests the item asynchronously. The response
 * is parsed into ProblemDetailsBean, and its title and answer fill the first two text views.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.bean.ProblemDetailsBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProblemDetailsActivity extends BaseActivity {

    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_details);
        tv_01 = findViewById(R.id.tv_01);
        tv_02 = findViewById(R.id.tv_02);
        tv_03 = findViewById(R.id.tv_03);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("常见问题");

        // A missing ID extra falls back to 0, and that value is still sent to the server.
        getProblemDetail(getIntent().getIntExtra("ID", 0));
    }

    /**
     * The waiting view is closed on both success and failure. A non-200 code shows the server's
     * msg instead of the details.
     */
    private void getProblemDetail(int mId) {
        WaitingView.getInstance().showWaitingView(this);
        RetrofitHelper.getInstance().getServer().getProblemDetail(mId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        // The full response envelope is parsed, so ProblemDetailsBean reads the
                        // item from its data field.
                        ProblemDetailsBean problemDetailsBean = new Gson().fromJson(response.body(), ProblemDetailsBean.class);
                        // Without a data object, both text views keep whatever text the layout
                        // gave them.
                        if (problemDetailsBean != null && problemDetailsBean.getData() != null) {
                            tv_01.setText(problemDetailsBean.getData().getTitle());
                            tv_02.setText(problemDetailsBean.getData().getAnswer());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("获取问题详情失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
