/*
 * Binds call-log backup rows for one of two tabs in ManagerFragment: currTab 0 reads the static
 * Configs.localFileListCall, and any other value reads Configs.cloudFileListCall. The adapter
 * holds no data of its own, so changes to those shared lists appear only after a notify. The
 * static flag ManagerFragment.isManagerMode switches rows between a count-down index and a
 * checkbox. A checkbox tap toggles the bean's own flag and calls updateTopText. A restore tap
 * hands the bean to the fragment's local or cloud restore method.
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
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.utils.Configs;

public class VPAdapterForCall extends RecyclerView.Adapter<VPAdapterForCall.VH> {

    private ManagerFragment managerFragment;
    /**
     * Fixed at construction; it picks the list used by both onBindViewHolder and getItemCount, so
     * the two always agree.
     */
    private int currTab;

    public VPAdapterForCall(ManagerFragment managerFragment, int currTab) {
        this.managerFragment = managerFragment;
        this.currTab = currTab;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_call, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {

        // Placeholder kept when the note or remark is null, empty or the literal text "null"; a
        // note of "abc" shows the prefix followed by abc.
        String content = "暂无备注";
        if (currTab == 0) {
            // Local rows take their fields from LocalFileBean: last-modified time, note and num.
            LocalFileBean localBean = Configs.localFileListCall.get(position);
            if (ManagerFragment.isManagerMode) {
                holder.iv_check.setVisibility(View.VISIBLE);
                holder.tv_index.setVisibility(View.GONE);
                if (localBean.isSelect()) {
                    holder.iv_check.setImageResource(R.drawable.icon_check);
                } else {
                    holder.iv_check.setImageResource(R.drawable.icon_uncheck);
                }
            } else {
                holder.iv_check.setVisibility(View.GONE);
                holder.tv_index.setVisibility(View.VISIBLE);
            }
            // The index counts down: with 3 backups, position 0 shows 3.
            holder.tv_index.setText(String.valueOf(Configs.localFileListCall.size() - position));
            holder.tv_time.setText("更新于" + localBean.getLastModifiedTime());
            if (localBean.getNote() != null && !localBean.getNote().equals("") && !localBean.getNote().equals("null")) {
                content = localBean.getNote();
            }
            holder.tv_note.setText("备注：" + content);
            holder.tv_num.setText(String.valueOf(localBean.getNum()));
            // The last row's divider is made INVISIBLE, which keeps its space in the layout.
            if (position == Configs.localFileListCall.size() - 1) {
                holder.view_line.setVisibility(View.INVISIBLE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }


            // Only the checkbox toggles selection here, not the whole row. Because the checkbox is
            // GONE outside manager mode, it cannot be tapped then.
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment recounts after the flag changes, and the redraw then repaints
                    // the checkbox.
                    localBean.setSelect(!(localBean.isSelect()));
                    managerFragment.updateTopText();
                    notifyDataSetChanged();
                }
            });
            holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restore is offered on every row whatever the mode, passing the bound bean
                    // and 3 to the fragment.
                    managerFragment.recoveryFileLocal(localBean, 3);
                }
            });
        } else {
            // Cloud rows use RowsBean instead, reading createTime, remark and dataNum where local
            // rows read last-modified time, note and num.
            GetUserFileBean.DataBean.RowsBean currBean = Configs.cloudFileListCall.get(position);
            if (ManagerFragment.isManagerMode) {
                holder.iv_check.setVisibility(View.VISIBLE);
                holder.tv_index.setVisibility(View.GONE);
                if (currBean.isSelect()) {
                    holder.iv_check.setImageResource(R.drawable.icon_check);
                } else {
                    holder.iv_check.setImageResource(R.drawable.icon_uncheck);
                }
            } else {
                holder.iv_check.setVisibility(View.GONE);
                holder.tv_index.setVisibility(View.VISIBLE);
            }
            // Same count-down index, taken from the cloud list's size.
            holder.tv_index.setText(String.valueOf(Configs.cloudFileListCall.size() - position));
            holder.tv_time.setText("更新于" + currBean.getCreateTime());
            // Same placeholder rules as the local branch, applied to the remark.
            if (currBean.getRemark() != null && !currBean.getRemark().equals("") && !currBean.getRemark().equals("null")) {
                content = currBean.getRemark();
            }
            holder.tv_note.setText("备注：" + content);
            holder.tv_num.setText(String.valueOf(currBean.getDataNum()));
            if (position == Configs.cloudFileListCall.size() - 1) {
                holder.view_line.setVisibility(View.INVISIBLE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is stored on the cloud bean, so the fragment can collect the
                    // checked rows from Configs.cloudFileListCall.
                    currBean.setSelect(!(currBean.isSelect()));
                    managerFragment.updateTopText();
                    notifyDataSetChanged();
                }
            });

            holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cloud counterpart of the local restore call, with the same 3 passed
                    // along.
                    managerFragment.recoveryFileCloud(currBean, 3);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Must pick the same list as onBindViewHolder, or the fragment could ask for a position
        // past the end of the other list.
        if (currTab == 0) {
            return Configs.localFileListCall.size();
        } else {
            return Configs.cloudFileListCall.size();
        }
    }

    /**
     * Caches the row's views once per inflated row; view_line is the divider that is hidden on the
     * last row.
     */
    public static class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rel_item;
        private ImageView iv_check;
        private TextView tv_index;
        private TextView tv_time;
        private TextView tv_num;
        private TextView tv_note;
        private TextView tv_recovery;
        private View view_line;

        public VH(View itemView) {
            super(itemView);
            rel_item = itemView.findViewById(R.id.rel_item);
            iv_check = itemView.findViewById(R.id.iv_check);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_note = itemView.findViewById(R.id.tv_note);
            tv_recovery = itemView.findViewById(R.id.tv_recovery);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }
}
