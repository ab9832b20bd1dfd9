/*
 * Shows a read-only list of call-log entries (CallBean) with name, address and formatted date.
 * There is no selection state and no click handling; each bind simply copies fields from the list
 * into the row's text views.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.CallBean;
import com.pro.backups.utils.DateUtils;

import java.util.List;

public class CallRecordDetailsAdapter extends RecyclerView.Adapter<CallRecordDetailsAdapter.VH> {
    private Activity mActivity;
    /**
     * Kept by reference, so getItemCount tracks whatever size the caller's list has when the
     * RecyclerView asks.
     */
    private List<CallBean> beanList;

    public CallRecordDetailsAdapter(Activity activity, List<CallBean> list) {
        mActivity = activity;
        beanList = list;
    }

    /**
     * Caches the row's views found by id when the holder is created.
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
        // The parent is given only for layout params; attachToRoot is false because RecyclerView
        // adds the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_record_details, parent, false);
        VH holder = new VH(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        holder.tv_name.setText(beanList.get(position).getName());
        // A null or empty address falls back to "未知".
        if (beanList.get(position).getAddress() != null && !beanList.get(position).getAddress().equals("")) {
            holder.tv_address.setText(beanList.get(position).getAddress());
        } else {
            holder.tv_address.setText("未知");
        }
        // DateUtils turns the stored long date into the displayed string.
        holder.tv_time.setText(DateUtils.longTransferToString(beanList.get(position).getDate()));
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

}
