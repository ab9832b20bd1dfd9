/*
 * Fills rows of cloud backup records through BaseQuickAdapter, which calls convert with each row's
 * holder and bean. Display depends on static fields of SmsRecordActivity: isSelectForCloud
 * switches between a check image and an index number, totalCloudFileLength sets the numbering, and
 * isLast controls the divider under the final row. Taps on tv_recovery are registered so they
 * reach the adapter's item-child click listener, set by whoever owns the adapter.
 */
package com.pro.backups.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pro.backups.R;
import com.pro.backups.activity.sms.SmsRecordActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.List;

/**
 * 备份记录适配器
 */
public class SmsRecordCloudAdapter extends BaseQuickAdapter<GetUserFileBean.DataBean.RowsBean, BaseViewHolder> {

    private Activity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> data;

    public SmsRecordCloudAdapter(Activity mActivity, int layoutResId, List<GetUserFileBean.DataBean.RowsBean> data) {
        super(layoutResId, data);
        this.mActivity=mActivity;
        this.data=data;
    }

    @Override
    protected void convert(BaseViewHolder holder, GetUserFileBean.DataBean.RowsBean bean) {
        // The holder's adapter position is used both for the descending index and to detect the
        // final row.
        int position=holder.getAdapterPosition();

        if(SmsRecordActivity.isSelectForCloud){
            holder.setVisible(R.id.iv_check,true);
            holder.setVisible(R.id.tv_index,false);

            if(bean.isSelect()){
                holder.setImageResource(R.id.iv_check,R.drawable.icon_check);
            }else {
                holder.setImageResource(R.id.iv_check,R.drawable.icon_uncheck);
            }
        }else {
            holder.setVisible(R.id.iv_check,false);
            holder.setVisible(R.id.tv_index,true);
        }

        // Rows are numbered downward from the total: with totalCloudFileLength 5, position 0 shows
        // 5 and position 4 shows 1.
        holder.setText(R.id.tv_index,String.valueOf(SmsRecordActivity.totalCloudFileLength-position));
        holder.setText(R.id.tv_time,"更新于"+bean.getCreateTime());
        // A null remark, or one that is exactly the text "null", is shown as the placeholder.
        String remark=bean.getRemark();
        holder.setText(R.id.tv_note,"备注："+((remark==null||"null".equals(remark))?"暂无备注":remark));
        holder.setText(R.id.tv_num,String.valueOf(bean.getDataNum()));

        // The divider is hidden only on the final row and only while isLast is set; every other
        // row keeps it.
        if(SmsRecordActivity.isLast && position==data.size()-1){
            holder.setVisible(R.id.view,false);
        }else {
            holder.setVisible(R.id.view,true);
        }

        // Registers the recover button so its clicks go to the item-child click listener instead
        // of being handled here.
        holder.addOnClickListener(R.id.tv_recovery);
    }
}
