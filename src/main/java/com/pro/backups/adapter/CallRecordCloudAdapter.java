/*
 * Binds cloud backup records (GetUserFileBean rows) for the call-record screen through
 * BaseQuickAdapter's convert callback. Rendering depends on static fields of CallRecordActivity:
 * isSelectForCloud switches between a check box and a running number, totalCloudFileLength sets
 * where the numbering starts, and isLast controls the divider on the final row. Clicks on the
 * recovery button are only registered here and are delivered through the library's child-click
 * listener.
 */
package com.pro.backups.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pro.backups.R;
import com.pro.backups.activity.call.CallRecordActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.List;

public class CallRecordCloudAdapter extends BaseQuickAdapter<GetUserFileBean.DataBean.RowsBean, BaseViewHolder> {
    private Activity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> data;

    public CallRecordCloudAdapter(Activity activity, int layoutResId, List<GetUserFileBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
        mActivity = activity;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, GetUserFileBean.DataBean.RowsBean item) {
        // The holder's adapter position drives both the numbering and the last-row divider check.
        int position = holder.getAdapterPosition();
        // In selection mode the check icon replaces the index, and the icon shows the row's select
        // flag.
        if (CallRecordActivity.isSelectForCloud) {
            holder.setVisible(R.id.iv_check, true);
            holder.setVisible(R.id.tv_index, false);
            if (item.isSelect()) {
                holder.setImageResource(R.id.iv_check, R.drawable.icon_check);
            } else {
                holder.setImageResource(R.id.iv_check, R.drawable.icon_uncheck);
            }
        } else {
            holder.setVisible(R.id.iv_check, false);
            holder.setVisible(R.id.tv_index, true);
        }
        // Numbers count down from the cloud total. With totalCloudFileLength 10, position 0 shows
        // "10" and position 3 shows "7".
        holder.setText(R.id.tv_index, String.valueOf(CallRecordActivity.totalCloudFileLength - position));
        holder.setText(R.id.tv_time, "更新于" + item.getCreateTime());
        // A null remark concatenates as "null" and is swapped for the placeholder.
        String note = "备注：" + item.getRemark();
        note = "备注：null".equals(note) ? "备注：暂无备注" : note;
        holder.setText(R.id.tv_note, note);
        holder.setText(R.id.tv_num, String.valueOf(item.getDataNum()));
        // The divider is hidden only when isLast is set and this row is the final entry of data.
        // Otherwise it stays visible, even on the last row.
        if (CallRecordActivity.isLast && position == data.size() - 1) {
            holder.setVisible(R.id.view, false);
        } else {
            holder.setVisible(R.id.view, true);
        }
        // Registers tv_recovery as a child view, so taps reach the listener set through
        // BaseQuickAdapter rather than a listener set here.
        holder.addOnClickListener(R.id.tv_recovery);
    }
}
