/*
 * Shows the messages of one SMS record as read-only rows, reusing the item_sms_person layout from
 * the selectable SMS list. Binding hides the select icon and fills the name, body and formatted
 * date from the SmsBean at that position. No click handlers are attached, so tapping a row does
 * nothing. The list is kept by reference, so changes the caller makes appear only after a notify
 * call.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.sms.SmsRecordDetailsActivity;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.utils.DateUtils;

import java.util.List;

public class SmsRecordDetailsAdapter extends RecyclerView.Adapter<SmsRecordDetailsAdapter.VH> {

    private SmsRecordDetailsActivity mActivity;
    private List<SmsBean> beanList;

    public SmsRecordDetailsAdapter(SmsRecordDetailsActivity mActivity, List<SmsBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_sms_person,parent,false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The layout is shared with the selectable list, so the check icon is hidden on every row
        // here.
        holder.iv_select.setVisibility(View.GONE);

        holder.tv_name.setText(beanList.get(position).getName());
        holder.tv_content.setText(beanList.get(position).getSmsBody());
        // The long date goes through the same DateUtils call as the selectable list, so both
        // screens show the same format.
        holder.tv_time.setText(DateUtils.longTransferToString(beanList.get(position).getDate()));
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Mirrors the selectable list's holder so the same layout ids resolve to the same views.
     */
    public static class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rel;
        private ImageView iv_select;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
        public VH(View itemView) {
            super(itemView);

            rel=itemView.findViewById(R.id.rel);
            iv_select=itemView.findViewById(R.id.iv_select);
            iv_icon=itemView.findViewById(R.id.iv_icon);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_content=itemView.findViewById(R.id.tv_content);
            tv_time=itemView.findViewById(R.id.tv_time);
        }
    }
}
