/*
 * Shows a list of call-log entries (CallBean) with a check mark on each row and lets the user
 * select or deselect them by tapping. The selection lives in each bean's select flag inside the
 * list the activity passed in. A tap flips that flag, rebinds every row, then calls the activity's
 * updateBottomText so the screen can react to the new selection.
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
import com.pro.backups.activity.call.CallBackupActivity;
import com.pro.backups.bean.CallBean;
import com.pro.backups.utils.DateUtils;

import java.util.List;

public class CallBackupAdapter extends RecyclerView.Adapter<CallBackupAdapter.VH> {
    private CallBackupActivity mActivity;
    /**
     * Held by reference and never copied, so select flags changed here are the same objects the
     * activity reads.
     */
    private List<CallBean> beanList;

    public CallBackupAdapter(CallBackupActivity activity, List<CallBean> list) {
        mActivity = activity;
        beanList = list;
    }


    /**
     * Looks up each row's views once by id so binding does not repeat findViewById.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private ImageView iv_check;
        private TextView tv_name, tv_address, tv_time;
        private RelativeLayout rel;

        public VH(View itemView) {
            super(itemView);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_backup, parent, false);
        VH holder = new VH(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // Both branches set an image because holders are recycled and would otherwise keep the
        // previous row's check state.
        if (beanList.get(position).isSelect()) {
            holder.iv_check.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        holder.tv_name.setText(beanList.get(position).getName());
        // A null or empty address shows the placeholder "未知" instead of a blank field.
        if (beanList.get(position).getAddress() != null && !beanList.get(position).getAddress().equals("")) {
            holder.tv_address.setText(beanList.get(position).getAddress());
        } else {
            holder.tv_address.setText("未知");
        }
        // The date is stored as a long and turned into display text by DateUtils.
        holder.tv_time.setText(DateUtils.longTransferToString(beanList.get(position).getDate()));

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is created on every bind and captures that bind's position. Because
                // the next line rebinds all rows, each captured position stays current.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                notifyDataSetChanged();
                // Runs after the flag is flipped, so the activity sees the updated selection.
                mActivity.updateBottomText();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }
}
