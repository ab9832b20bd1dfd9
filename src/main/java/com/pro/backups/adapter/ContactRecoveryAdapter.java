/*
 * Lists local backup files on the restore screen and lets the user mark exactly one of them. The
 * chosen index lives in the activity's public choosePosition field, not in the beans. Each bind
 * compares its position with that field to pick the check icon, and a tap writes the new position
 * and redraws all rows. A file's type icon comes from its path extension.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.contact.ContactRecoveryFromLocalActivity;
import com.pro.backups.bean.LocalFileBean;

import java.util.List;

/**
 * 本地数据恢复 适配器
 */
public class ContactRecoveryAdapter extends RecyclerView.Adapter<ContactRecoveryAdapter.CityListViewHolder> {
    private ContactRecoveryFromLocalActivity mActivity;
    private List<LocalFileBean> fileBeanList;//所有数据

    public ContactRecoveryAdapter(ContactRecoveryFromLocalActivity activity, List<LocalFileBean> list) {
        mActivity = activity;
        fileBeanList = list;
    }

    //更新数据
    public void updateData(List<LocalFileBean> fileBeanList) {
        // Swaps in the new list and redraws all rows. choosePosition is left unchanged, so it may
        // now point at a different file.
        this.fileBeanList = fileBeanList;
        notifyDataSetChanged();
    }


    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_contact_recovery, parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, int position) {

        // Only .xls and .vcf paths set the icon; any other extension keeps whatever image the view
        // already had.
        if (fileBeanList.get(position).getPath().endsWith(".xls")) {
            holder.iv_type.setImageResource(R.drawable.ic_type_excel);
        } else if (fileBeanList.get(position).getPath().endsWith(".vcf")) {
            holder.iv_type.setImageResource(R.drawable.export_icon_vcard);
        }
        holder.tv_name.setText(fileBeanList.get(position).getName());
        holder.tv_time.setText(fileBeanList.get(position).getLastModifiedTime());

        // A choosePosition that matches no row leaves every row unchecked.
        if (mActivity.choosePosition == position) {
            holder.iv_select.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full redraw is needed so the previously checked row switches back to
                // unchecked. Only one position can be stored, so only one row is ever checked.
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
        public TextView tv_name, tv_time;
        public View view;

        public CityListViewHolder(View view) {
            super(view);
            iv_select = (ImageView) view.findViewById(R.id.iv_select);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            // Here view is the row root itself, the same object as itemView.
            this.view = view;
        }
    }

}
