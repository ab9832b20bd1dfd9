/*
 * Shows the feedback history list on top of BaseQuickAdapter, which inflates layoutResId for each
 * row and calls convert with that row's item. convert sets the content, creation time and a status
 * icon.
 */
package com.pro.backups.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pro.backups.R;
import com.pro.backups.bean.FeedbackHistoryBean;

import java.util.List;

/**
 * 问题反馈 历史列表 适配器
 */
public class FeedbackHistoryAdapter extends BaseQuickAdapter<FeedbackHistoryBean.DataBean.RowsBean, BaseViewHolder> {

    private Activity mActivity;
    private List<FeedbackHistoryBean.DataBean.RowsBean> data;

    public FeedbackHistoryAdapter(Activity activity, int layoutResId, List<FeedbackHistoryBean.DataBean.RowsBean> list) {
        // The list goes to the base adapter, which supplies the items to convert.
        super(layoutResId, list);
        mActivity = activity;
        data = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackHistoryBean.DataBean.RowsBean item) {
        helper.getAdapterPosition();
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, item.getCreateTime());
        // Status codes "1", "2" and "3" pick the wait, in-progress and done icons. Any other code
        // sets no icon, so a recycled row keeps its old one. A null status throws
        // NullPointerException here.
        if (item.getStatus().equals("1")) {
            helper.setImageResource(R.id.iv_reply, R.drawable.feedback_wait);
        } else if (item.getStatus().equals("2")) {
            helper.setImageResource(R.id.iv_reply, R.drawable.feedback_do);
        } else if (item.getStatus().equals("3")) {
            helper.setImageResource(R.id.iv_reply, R.drawable.feedback_done);
        }

    }
}
