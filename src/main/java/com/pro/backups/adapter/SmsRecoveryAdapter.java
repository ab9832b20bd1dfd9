/*
 * Single-choice list of local backup files for SmsRecoveryFromLocalActivity, each row showing a
 * type icon chosen by file extension, the name and the time. The chosen row is stored as the index
 * in the activity's public choosePosition field, not on the beans. A tap writes that index and
 * redraws every row, so only the matching row shows as checked.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.sms.SmsRecoveryFromLocalActivity;
import com.pro.backups.bean.LocalFileBean;

import java.util.List;

public class SmsRecoveryAdapter extends RecyclerView.Adapter<SmsRecoveryAdapter.CityListViewHolder> {
    /**
     * Host activity; besides inflation, its choosePosition field holds the selection that is
     * shared with this adapter.
     */
    private SmsRecoveryFromLocalActivity mActivity;
    private List<LocalFileBean> fileBeanList;

    public SmsRecoveryAdapter(SmsRecoveryFromLocalActivity activity, List<LocalFileBean> fileBeanList) {
        this.mActivity = activity;
        this.fileBeanList = fileBeanList;
    }

    /**
     * Replaces the list reference and rebinds all rows; choosePosition is left unchanged, so it
     * may point at a different file in the new list.
     */
    public void updateData(List<LocalFileBean> personBeanList) {
        this.fileBeanList = personBeanList;
        notifyDataSetChanged();
    }


    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_contact_recovery,
                parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, final int position) {
        // Only .xls and .doc paths set an icon; any other extension leaves whatever image the
        // reused view already holds.
        if (fileBeanList.get(position).getPath().endsWith(".xls")) {
            holder.iv_type.setImageResource(R.drawable.ic_type_excel);
        } else if (fileBeanList.get(position).getPath().endsWith(".doc")) {
            holder.iv_type.setImageResource(R.drawable.ic_type_word);
        }
        holder.tv_name.setText(fileBeanList.get(position).getName());
        holder.tv_time.setText(fileBeanList.get(position).getLastModifiedTime());
        // Exactly one row matches a valid choosePosition; a value that matches no position, such
        // as a negative one, leaves every row unchecked.
        if (mActivity.choosePosition == position) {
            holder.iv_select.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full redraw is needed so the previously checked row also switches back to
                // unchecked.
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
        public ImageView iv_select;
        public ImageView iv_type;
        public TextView tv_name;
        public TextView tv_time;
        public View view;

        public CityListViewHolder(View itemView) {
            super(itemView);
            iv_select = itemView.findViewById(R.id.iv_select);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            // view is the whole row rather than a child view.
            view = itemView;
        }
    }

}
