/*
 * Sort-option list shown in AudioBackupActivity's popup window, with the selected option's name
 * highlighted by a background colour. A tap makes the tapped bean the only selected one and copies
 * its index into the activity's selectPosition. It then redraws, closes the activity's popupWindow
 * and calls updateSortData, in that order.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.audio.AudioBackupActivity;
import com.pro.backups.bean.SortBean;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.VH> {

    private AudioBackupActivity mActivity;
    /**
     * Held by reference, so the select flags persist for the next time the popup is shown.
     */
    private List<SortBean> beanList;

    public SortAdapter(AudioBackupActivity mActivity, List<SortBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // The selected option gets the sort_bg colour and the others a transparent background;
        // both are set explicitly so reused rows never keep an old highlight.
        if(beanList.get(position).isSelect()) {
            holder.tv_name.setBackgroundResource(R.color.sort_bg);
        }else{
            holder.tv_name.setBackgroundResource(R.color.transparent);
        }
        holder.tv_name.setText(beanList.get(position).getName());
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every flag first so only the tapped option stays selected.
                for(int i = 0; i< beanList.size(); i++){
                    beanList.get(i).setSelect(false);
                }
                beanList.get(position).setSelect(true);
                // selectPosition is set before updateSortData runs, so the re-sort sees the new
                // choice; the popup is closed before that work starts.
                mActivity.selectPosition = position;
                notifyDataSetChanged();
                mActivity.popupWindow.dismiss();
                mActivity.updateSortData();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private LinearLayout lin;
        private TextView tv_name;
        private View view_line;

        public VH(View itemView) {
            super(itemView);
            lin = itemView.findViewById(R.id.lin);
            tv_name = itemView.findViewById(R.id.tv_name);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }
}
