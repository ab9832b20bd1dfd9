/*
 * Presents local backup files (LocalFileBean) as a single-choice list for restoring call records.
 * The chosen row is not stored on the beans but in the activity's public choosePosition field. A
 * tap writes the tapped position there and rebinds all rows, so exactly the row whose index equals
 * choosePosition shows the check icon. Each row also shows a file-type icon picked from the path
 * suffix, plus the file name and modification time.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.call.CallRecoveryFromLocalActivity;
import com.pro.backups.bean.LocalFileBean;

import java.util.List;

public class CallRecoveryFromLocalAdapter extends RecyclerView.Adapter<CallRecoveryFromLocalAdapter.CityListViewHolder> {
    private CallRecoveryFromLocalActivity mActivity;
    private List<LocalFileBean> fileBeanList;


    public CallRecoveryFromLocalAdapter(CallRecoveryFromLocalActivity activity, List<LocalFileBean> list) {
        mActivity = activity;
        fileBeanList = list;
    }

    /**
     * Replaces the list and rebinds. choosePosition is left as is, so it keeps pointing at the
     * same index in the new list.
     */
    public void updateData(List<LocalFileBean> list) {
        fileBeanList = list;
        notifyDataSetChanged();
    }

    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_call_recovery_from_local, parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, final int position) {
        // The icon comes from the path suffix. A path ending in ".xls" gets the Excel icon and one
        // ending in ".doc" gets the Word icon.
        if (fileBeanList.get(position).getPath().endsWith(".xls")) {
            holder.iv_type.setImageResource(R.drawable.ic_type_excel);
        } else if (fileBeanList.get(position).getPath().endsWith(".doc")) {
            holder.iv_type.setImageResource(R.drawable.ic_type_word);
        }
        holder.tv_name.setText(fileBeanList.get(position).getName());
        holder.tv_time.setText(fileBeanList.get(position).getLastModifiedTime());

        // At most one row can match choosePosition. If it matches no index, for example a negative
        // value, no row is checked.
        if (mActivity.choosePosition == position) {
            holder.iv_select.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }

        //设置主界面点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing the activity field is the whole selection; the full rebind after it
                // clears the old row's check and marks the new one.
                mActivity.choosePosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileBeanList.size();
    }

    static class CityListViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_select, iv_type;
        public TextView tv_name, tv_time;
        public View view;

        public CityListViewHolder(View itemView) {
            super(itemView);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            // view refers to the whole row, not to a separate divider.
            view = itemView;
        }
    }
}
