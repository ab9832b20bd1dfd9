/*
 * Lists SMS messages with a check mark, sender name, body and formatted date so the user can pick
 * messages in SmsBackupActivity. Each SmsBean keeps its own select flag in the list shared with
 * the activity. A row tap flips that flag, redraws every row and then calls the activity's
 * updateBottomText so the bottom text can reflect the new selection. Unlike the recovery lists, no
 * selected position is stored on the activity; the activity reads selection from the flags
 * themselves.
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
import com.pro.backups.activity.sms.SmsBackupActivity;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.utils.DateUtils;

import java.util.List;

public class SmsPersonAdapter extends RecyclerView.Adapter<SmsPersonAdapter.VH> {

    private SmsBackupActivity mActivity;
    private List<SmsBean> beanList;

    public SmsPersonAdapter(SmsBackupActivity mActivity, List<SmsBean> beanList) {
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

        // The check image is set on every bind in both branches, so a recycled row never keeps the
        // previous item's state.
        if(beanList.get(position).isSelect()){
            holder.iv_select.setImageResource(R.drawable.icon_check);
        }else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }

        holder.tv_name.setText(beanList.get(position).getName());
        holder.tv_content.setText(beanList.get(position).getSmsBody());
        holder.tv_time.setText(DateUtils.longTransferToString(beanList.get(position).getDate()));

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared bean's flag, so tapping twice restores the original state.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                notifyDataSetChanged();

                // Runs after the flag change and redraw, so the activity reads the updated
                // selection.
                mActivity.updateBottomText();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Caches the row's views once per inflated row. The same ids are used by the read-only SMS
     * details list, which inflates the same layout.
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
