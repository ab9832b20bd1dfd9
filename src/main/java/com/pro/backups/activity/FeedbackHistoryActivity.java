/*
 * Lists the user's past feedback ten rows at a time in a load-more list; tapping a row opens its
 * detail screen with the row's id. initRecycleView builds the empty adapter, wires the row-tap and
 * load-more listeners, and requests the first page. The adapter then calls back for more pages as
 * the user scrolls. getHistory sends currPageNum with a page size of 10 and appends the rows it
 * gets back. currPageNum and isLast are the paging state shared by these calls.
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
import com.pro.backups.adapter.FeedbackHistoryAdapter;
import com.pro.backups.bean.FeedbackHistoryBean;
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

/**
 * 历史反馈记录
 */
public class FeedbackHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView rv;
    /**
     * Pages start at 1. The number advances only after a page returns rows, so a failed request
     * asks for the same page again.
     */
    private int currPageNum = 1;//当前页码
    /**
     * Set once paging ends and never reset, so later load-more callbacks send no request.
     */
    private boolean isLast = false;//是否为最后一页
    private FeedbackHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_history);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        rv = findViewById(R.id.rv);
        iv_back.setOnClickListener(this);
        tv_title.setText("历史反馈");
        initRecycleView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
        }
    }

    /**
     * 初始化列表
     */
    private void initRecycleView() {
        // Starts empty; rows arrive only through addData in getHistory.
        adapter = new FeedbackHistoryAdapter(this, R.layout.item_feedback_history, new ArrayList<>());
        rv.setLayoutManager(new LinearLayoutManager(FeedbackHistoryActivity.this));
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(FeedbackHistoryActivity.this, FeedbackDetailsActivity.class);
                // Casts the item to the row type that getHistory appends, and passes its id as the
                // ID extra that FeedbackDetailsActivity reads.
                intent.putExtra("ID", ((FeedbackHistoryBean.DataBean.RowsBean) FeedbackHistoryActivity.this.adapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // This guard stops any request once the end has been reached, even if the adapter
                // asks again.
                if (!isLast) {//非最后一页
                    Log.e("herb", "上拉加载更多开始>");
                    getHistory();
                }
            }
        }, rv);
        rv.setAdapter(adapter);
        // The first page is requested right after the adapter is attached, so the list starts from
        // page 1.
        getHistory();
    }

    /**
     * 获取历史反馈
     */
    private void getHistory() {
        // The waiting view is shown for the first page and for every load-more page alike.
        WaitingView.getInstance().showWaitingView(FeedbackHistoryActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(currPageNum));
        // This 10 must match the short-page test below; changing one without the other makes
        // paging stop too early or ask for one page too many.
        map.put("pageSize", "10");
        Log.e("herb", "开始获取历史反馈>currPageNum>" + currPageNum);
        RetrofitHelper.getInstance().getServer().getHistory(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // Without a body or a code field, nothing is reported to the adapter, so its
                // load-more state is left as it was.
                if (response.body() != null && response.body().has("code")) {
                    // A non-200 code reports the load as failed and leaves currPageNum unchanged.
                    if (response.body().get("code").getAsInt() != 200) {
                        adapter.loadMoreFail();
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        FeedbackHistoryBean bean = new Gson().fromJson(response.body(), FeedbackHistoryBean.class);
                        if (bean != null && bean.getData() != null && bean.getData().getRows() != null && bean.getData().getRows().size() > 0) {
                            currPageNum++;
                            adapter.addData(bean.getData().getRows());
                            Log.e("herb", "本次请求数量>" + bean.getData().getRows().size());
                            // A short page means the end of the data. With 25 records, pages
                            // return 10, 10 and 5, and the 5 ends paging. With exactly 20, page 3
                            // returns nothing and the empty branch ends paging.
                            if (bean.getData().getRows().size() < 10) {
                                adapter.loadMoreEnd(true);
                                isLast = true;
                            } else {
                                // A full page of 10 leaves paging open for the next request.
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // An empty page ends paging and does not advance currPageNum.
                            adapter.loadMoreEnd(true);
                            isLast = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure shows a toast and reports the load as failed to the adapter
                // before the waiting view closes.
                showToast("获取历史反馈失败");
                adapter.loadMoreFail();
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
