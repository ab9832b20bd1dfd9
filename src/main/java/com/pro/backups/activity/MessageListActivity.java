/*
 * Paged message list with load-more. initRecycleView builds a fresh adapter and fetches page
 * currPageNum. getMsg requests 10 rows per page, appends them, advances the page and sets isLast
 * when a page is short or empty. Tapping an item opens MessageDetailsActivity for result. A 1000
 * result, which that screen returns after a delete, resets paging and rebuilds the list. finish
 * always reports 1000 to this screen's caller.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.adapter.MessageAdapter;
import com.pro.backups.bean.MessageBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One-based number of the next page to request. It advances only after a page with rows
     * arrives.
     */
    private int currPageNum = 1;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Once true, load-more requests are ignored until onActivityResult resets it.
     */
    private boolean isLast = false;
    private RecyclerView rv;
    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv = (RecyclerView) findViewById(R.id.rv);

        iv_back.setOnClickListener(this);
        tv_title.setText("消息列表");

        initRecycleView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initRecycleView() {
        Log.e("devlog", "刷新列表");

        // Each call builds a new adapter over an empty list. A reload therefore replaces the old
        // rows instead of appending to them.
        messageAdapter = new MessageAdapter(this, R.layout.item_message, new ArrayList<>());
        rv.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter.setLoadMoreView(new CustomLoadMoreView());
        messageAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {

            Intent it = new Intent(this, MessageDetailsActivity.class);
            it.putExtra("ID", messageAdapter.getItem(position).getId());
            // Request code 1000 is the one onActivityResult matches.
            startActivityForResult(it, 1000);
        });

        messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Stops further requests after the last page, even if the adapter asks again.
                if (!isLast) {
                    Log.e("devlog", "上拉加载更多开始>");
                    getMsg();
                }
            }
        }, rv);

        rv.setAdapter(messageAdapter);

        getMsg();
    }

    private void getMsg() {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pageNum", String.valueOf(currPageNum));
        // The page size of 10 must match the short-page check below. If one changes without the
        // other, end detection breaks.
        bodyMap.put("pageSize", "10");

        RetrofitHelper.getInstance().getServer().getMsg(JSONUtils.generateRequestBody(bodyMap)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        // currPageNum is left as it is, so a retry after loadMoreFail asks for the
                        // same page again.
                        messageAdapter.loadMoreFail();
                        showToast(response.body().get("msg").getAsString());
                    }

                    else {
                        MessageBean messageBean = new Gson().fromJson(response.body(), MessageBean.class);
                        if (messageBean != null && messageBean.getData() != null
                                && messageBean.getData().getRows() != null && messageBean.getData().getRows().size() > 0) {

                            // Example: a first page of 10 rows sets currPageNum to 2 and calls
                            // loadMoreComplete. A second page of 4 rows sets it to 3, calls
                            // loadMoreEnd and sets isLast.
                            currPageNum += 1;
                            messageAdapter.addData(messageBean.getData().getRows());
                            if (messageBean.getData().getRows().size() < 10) {
                                messageAdapter.loadMoreEnd(true);
                                isLast = true;
                            } else
                                messageAdapter.loadMoreComplete();

                        }
                        else {
                            // An empty page ends paging without advancing currPageNum.
                            messageAdapter.loadMoreEnd(true);
                            isLast = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("获取消息列表失败");
                messageAdapter.loadMoreFail();
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    @Override
    public void finish() {
        // Every exit, including the back button, which finishes through this method, reports 1000
        // to the caller.
        setResult(1000);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page and flag are reset before the rebuild, so its first getMsg asks for page 1.
        if (requestCode == 1000 && resultCode == 1000) {
            // reload the list from the first page
            currPageNum = 1;
            isLast = false;
            initRecycleView();
        }
    }
}
