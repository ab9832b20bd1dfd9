/*
 * Shows the list of common questions loaded from the server. onCreate wires the back button and
 * the title, then starts one asynchronous request. The response JSON is mapped with Gson into
 * ProblemBean, and its data list is handed to ProblemAdapter in a vertical RecyclerView.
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
import com.pro.backups.adapter.ProblemAdapter;
import com.pro.backups.bean.ProblemBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProblemActivity extends BaseActivity {
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);

        rv = findViewById(R.id.rv);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("常见问题");

        getQuestion();
    }

    /**
     * The waiting view is closed on every callback path. A non-200 code shows the server's msg. A
     * null body or one without code shows nothing further.
     */
    private void getQuestion() {
        WaitingView.getInstance().showWaitingView(this);
        RetrofitHelper.getInstance().getServer().getQuestion().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        // The whole response object is parsed, code and msg included, so
                        // ProblemBean must follow that envelope with the items under data.
                        ProblemBean problemBean = new Gson().fromJson(response.body(), ProblemBean.class);
                        // The layout manager and adapter are set only for a non-empty list, so an
                        // empty or missing list leaves the RecyclerView blank.
                        if (problemBean != null && problemBean.getData() != null && problemBean.getData().size() > 0) {
                            rv.setLayoutManager(new LinearLayoutManager(ProblemActivity.this, LinearLayoutManager.VERTICAL, false));
                            rv.setAdapter(new ProblemAdapter(ProblemActivity.this, problemBean.getData()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("获取常见问题失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
