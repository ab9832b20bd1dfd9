/*
 * Lists local call-record backup files (LocalFileBean) and drives actions on them from
 * CallRecordActivity. The static isSelectForLocal flag picks the mode. In selection mode, a row
 * tap flips the bean's select flag and notifies the activity. Otherwise, a tap opens
 * CallRecordDetailsActivity for files that have records. The recovery button writes straight into
 * the activity's public recoveryBeanList and recoveryBean fields and then calls recoveryCall.
 * Those fields must be filled before that call, so the order inside that listener matters.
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
import com.pro.backups.activity.call.CallRecordActivity;
import com.pro.backups.activity.call.CallRecordDetailsActivity;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.utils.FileUtils;

import java.io.Serializable;
import java.util.List;

public class CallRecordLocalAdapter extends RecyclerView.Adapter<CallRecordLocalAdapter.CityListViewHolder> {
    private CallRecordActivity mActivity;
    private List<LocalFileBean> fileBeanList;


    public CallRecordLocalAdapter(CallRecordActivity activity, List<LocalFileBean> list) {
        mActivity = activity;
        fileBeanList = list;
    }

    /**
     * Swaps in a new list reference and rebinds all rows. Later taps flip flags on beans in the
     * new list.
     */
    public void updateData(List<LocalFileBean> list) {
        fileBeanList = list;
        notifyDataSetChanged();
    }

    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_call_record, parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, final int position) {
        // Selection mode shows the check icon in place of the index. Normal mode hides the icon,
        // so the select flag is not shown.
        if (CallRecordActivity.isSelectForLocal) {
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
        // Numbers count down so the first row gets the highest number. With 5 files, position 0
        // shows "5" and position 4 shows "1".
        holder.tv_index.setText(String.valueOf(fileBeanList.size() - position));
        holder.tv_num.setText(String.valueOf(fileBeanList.get(position).getNum()));
        holder.tv_time.setText(fileBeanList.get(position).getLastModifiedTime());
        // A null note gives "备注：null", which the check below turns into the placeholder. An
        // empty note matches the bare prefix. The else branch rebuilds the same string.
        String note = "备注：" + fileBeanList.get(position).getNote();
        if (note.equals("备注：")) {
            note = "备注：暂无备注";
        } else {
            note = "备注：" + fileBeanList.get(position).getNote();
        }
        if (note.equals("备注：null")) {
            note = "备注：暂无备注";
        }
        holder.tv_note.setText(note);
        // Only the last row hides its divider. Every other row sets it visible again because
        // holders are recycled.
        if (fileBeanList.size() - 1 == position) {
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        //设置主界面点击事件
        holder.rel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at click time, not bind time, so a mode change takes effect on
                // the next tap even before a rebind.
                if (CallRecordActivity.isSelectForLocal) {
                    fileBeanList.get(position).setSelect(!fileBeanList.get(position).isSelect());
                    notifyDataSetChanged();
                    mActivity.onItemClickLocal();
                } else {
                    // Only files with a positive record count open the details screen. A count of
                    // 0 or less shows the "无通话记录" toast.
                    if (fileBeanList.get(position).getNum() > 0) {
                        Intent intent = new Intent(mActivity, CallRecordDetailsActivity.class);
                        // TYPE 1 and the bean under "BEAN" are the extras the details screen
                        // receives. The cast requires LocalFileBean to be Serializable, or it
                        // throws ClassCastException.
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("BEAN", (Serializable) fileBeanList.get(position));
                        // Request code 1000 lets CallRecordActivity pick out this screen's result.
                        mActivity.startActivityForResult(intent, 1000);
                    } else {
                        mActivity.showToast("无通话记录");
                    }
                }
            }
        });

        //设置右边按钮点击事件
        holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //给list赋值
                mActivity.recoveryBeanList.clear();
                // clear() empties the list the field held before, and then the field is pointed at
                // the new list read from this file's path. Any other reference to the old list
                // sees it empty.
                mActivity.recoveryBeanList = FileUtils.readExcelForCall(fileBeanList.get(position).getPath());

                // A fresh RecoveryBean carries only the file path into recoveryCall.
                mActivity.recoveryBean = new RecoveryBean();
                mActivity.recoveryBean.setPath(fileBeanList.get(position).getPath());
                mActivity.recoveryCall();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileBeanList.size();
    }

    /**
     * Holds the row's views. view is the divider whose visibility depends on whether the row is
     * last.
     */
    static class CityListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rel_item;
        public ImageView iv_check;
        public TextView tv_index, tv_time, tv_note, tv_num, tv_recovery;
        public View view;

        public CityListViewHolder(View itemView) {
            super(itemView);
            rel_item = (RelativeLayout) itemView.findViewById(R.id.rel_item);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            tv_index = (TextView) itemView.findViewById(R.id.tv_index);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_note = (TextView) itemView.findViewById(R.id.tv_note);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_recovery = (TextView) itemView.findViewById(R.id.tv_recovery);
            view = itemView.findViewById(R.id.view);
        }
    }
}
