/*
 * Fills message rows with the title, content and creation time of each RowsBean. The quick-adapter
 * base class calls convert once per bound item with its bean. The row layout is the caller's
 * layoutResId, which must contain tv_title, tv_details and tv_time.
 */
package com.pro.backups.adapter;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pro.backups.R;
import com.pro.backups.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageBean.DataBean.RowsBean, BaseViewHolder> {

    private Activity mActivity;
    private  List<MessageBean.DataBean.RowsBean> data;
    public MessageAdapter(Activity mActivity,int layoutResId, @Nullable List<MessageBean.DataBean.RowsBean>data) {
        super(layoutResId, data);
        this.mActivity = mActivity;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean.DataBean.RowsBean item) {
        helper.getAdapterPosition();

        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_details, item.getContent());
        helper.setText(R.id.tv_time, item.getCreateTime());
    }
}
