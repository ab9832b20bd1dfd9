/*
 * Binds the local contact backup records into a list whose rows switch between a numbered view and
 * a checkbox view, based on the static ContactRecordActivity.isSelectForLocal flag. In selection
 * mode, tapping a row flips that record's select flag, redraws the list and calls the activity's
 * onItemClickLocal. Otherwise, a tap opens ContactRecordDetailsActivity for records that hold at
 * least one contact, and shows a toast for the rest. The restore button first writes the row
 * position into the activity's recoveryPosition and then shows a RecoveryDialog, so the activity
 * knows which record the dialog refers to.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.contact.ContactRecordActivity;
import com.pro.backups.activity.contact.ContactRecordDetailsActivity;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.view.RecoveryDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录备份 本地备份记录 适配器
 */
public class ContactRecordLocalAdapter extends RecyclerView.Adapter<ContactRecordLocalAdapter.CityListViewHolder> {
    private ContactRecordActivity mActivity;
    /**
     * The constructor stores the list as given, not copied, so the select flags set by taps land
     * in the same beans the activity holds.
     */
    private List<LocalFileBean> fileBeanList;//所有数据

    public ContactRecordLocalAdapter(ContactRecordActivity activity, List<LocalFileBean> list) {
        mActivity = activity;
        fileBeanList = list;
    }

    //更新数据
    public void updateData(List<LocalFileBean> fileBeanList) {
        // Replaces the whole list and redraws every row, with no per-item change events.
        this.fileBeanList = fileBeanList;
        notifyDataSetChanged();
    }


    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_contact_record, parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, int position) {
        // The flag is static and is read only at bind time, so after the activity toggles it the
        // list has to be redrawn before the rows change mode.
        if (ContactRecordActivity.isSelectForLocal) {
            holder.iv_check.setVisibility(View.VISIBLE);
            holder.tv_index.setVisibility(View.GONE);
            if (fileBeanList.get(position).isSelect()) {
                holder.iv_check.setImageResource(R.drawable.icon_check);
            } else {
                holder.iv_check.setImageResource(R.drawable.icon_uncheck);
            }
        } else {
            holder.iv_check.setVisibility(View.GONE);
            holder.tv_index.setVisibility(View.VISIBLE);
        }
        // The index counts down from the list size. With 5 records, position 0 shows 5 and
        // position 4 shows 1.
        holder.tv_index.setText(String.valueOf(fileBeanList.size() - position));
        holder.tv_num.setText(String.valueOf(fileBeanList.get(position).getNum()));
        holder.tv_time.setText(fileBeanList.get(position).getLastModifiedTime());
        // A null note concatenates to "备注：null", which the check below turns into the
        // placeholder; an empty note is caught by this equals check.
        String note = "备注：" + fileBeanList.get(position).getNote();
        if (note.equals("备注：")) {
            note = "备注：暂无备注";
        }
        holder.tv_note.setText("备注：null".equals(note) ? "备注：暂无备注" : note);
        // Hides the divider on the last row only.
        if (fileBeanList.size() - 1 == position) {
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }
        holder.rel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContactRecordActivity.isSelectForLocal) {
                    // The whole list is redrawn so this row's check icon updates, and then the
                    // activity is told so it can react to the new selection.
                    fileBeanList.get(position).setSelect(!fileBeanList.get(position).isSelect());
                    notifyDataSetChanged();
                    mActivity.onItemClickLocal();
                } else {
                    // Records with a count of zero or below open nothing.
                    if (fileBeanList.get(position).getNum() > 0) {
                        Intent intent = new Intent(mActivity, ContactRecordDetailsActivity.class);
                        intent.putExtra("TYPE", 1);
                        // The cast needs LocalFileBean to implement Serializable at runtime, or it
                        // throws ClassCastException.
                        intent.putExtra("BEAN", (Serializable) fileBeanList.get(position));
                        // Request code 1000 lets the activity's result callback tell this screen
                        // apart.
                        mActivity.startActivityForResult(intent, 1000);
                    } else {
                        mActivity.showToast("无联系人");
                    }
                }
            }
        });
        holder.tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position has to be stored before the dialog appears, because the dialog only
                // receives the activity.
                mActivity.recoveryPosition = position;
                new RecoveryDialog(mActivity, mActivity, R.style.DialogStyle, 1).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileBeanList.size();
    }

    /**
     * Caches the view lookups for one row; the field view is the child with id R.id.view, not the
     * row root.
     */
    static class CityListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rel_item;
        public ImageView iv_check;
        public TextView tv_index, tv_time, tv_note, tv_num, tv_record;
        public View view;

        public CityListViewHolder(View view) {
            super(view);
            rel_item = (RelativeLayout) view.findViewById(R.id.rel_item);
            iv_check = (ImageView) view.findViewById(R.id.iv_check);
            tv_index = (TextView) view.findViewById(R.id.tv_index);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_note = (TextView) view.findViewById(R.id.tv_note);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            tv_record = (TextView) view.findViewById(R.id.tv_record);
            this.view = view.findViewById(R.id.view);
        }
    }

}
