/*
 * Shows contact backup records as a list: the local backup files when the tab index given at
 * construction is 0, and the cloud backup rows otherwise. Each row reads its bean by position from
 * a static list in Configs, so the fragment must fill that list before the adapter binds. While
 * ManagerFragment's static manager mode flag is set, rows show a checkbox in place of the index.
 * Tapping the checkbox flips that bean's selection, lets the fragment refresh its top text, then
 * redraws every row. The restore button hands the bean to the fragment's local or cloud restore
 * method with kind 0.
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

//联系人
public class VPAdapterForContact extends RecyclerView.Adapter<VPAdapterForContact.VH> {
    /**
     * Receives selection refreshes and restore requests from the row click listeners.
     */
    private ManagerFragment managerFragment;
    /**
     * 0 binds to Configs.localFileListContact; any other value binds to
     * Configs.cloudFileListContact, both here and in getItemCount.
     */
    private int currTab;

    public VPAdapterForContact(ManagerFragment managerFragment, int currTab) {
        this.managerFragment = managerFragment;
        this.currTab = currTab;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_contact, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Both branches set visibility, text and listeners on every bind, because a recycled
        // holder still carries whatever the previous row gave it.
        if (currTab == 0) {
            final LocalFileBean localBean = Configs.localFileListContact.get(position);
            if (ManagerFragment.isManagerMode) {
                holder.iv_check.setVisibility(View.VISIBLE);
                // Index and checkbox share one slot: manager mode hides the index, and normal mode
                // hides the checkbox.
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

            //item序号
            holder.tv_index.setText(String.valueOf(Configs.localFileListContact.size() - position));

            // Slashes in the stored time become dashes, so "a/b/c" is shown as "a-b-c" after the
            // prefix.
            holder.tv_time.setText("更新于" + localBean.getLastModifiedTime().replace("/", "-"));
            String note = localBean.getNote();
            // The literal text "null" is treated like a missing note, so the placeholder is shown
            // instead of the word null.
            if (note == null || note.equals("") || note.equals("null")) {
                note = "暂无备注";
            }
            holder.tv_note.setText("备注：" + note);

            holder.tv_num.setText(String.valueOf(localBean.getNum()));
            //当为最后一个时
            if (position == (Configs.localFileListContact.size() - 1)) {
                holder.view_line.setVisibility(View.INVISIBLE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            //选择备份/恢复数据
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this bean's flag changes; the full notifyDataSetChanged then rebinds
                    // all rows so each icon matches its bean.
                    localBean.setSelect(!localBean.isSelect());

                    managerFragment.updateTopText();
                    notifyDataSetChanged();

                }
            });

            //恢复本地数据到本机
            holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kind 0 is what this adapter passes for contacts; the SMS adapter passes 1 to
                    // the same method.
                    managerFragment.recoveryFileLocal(localBean, 0);
                }
            });
        } else {
            // Cloud rows show the server row's create time, remark and data count in place of the
            // local file's time, note and count.
            final GetUserFileBean.DataBean.RowsBean cloudBean = Configs.cloudFileListContact.get(position);
            if (ManagerFragment.isManagerMode) {
                holder.iv_check.setVisibility(View.VISIBLE);
                holder.tv_index.setVisibility(View.GONE);
                if (cloudBean.isSelect()) {
                    holder.iv_check.setImageResource(R.drawable.icon_check);
                } else {
                    holder.iv_check.setImageResource(R.drawable.icon_uncheck);
                }
            } else {
                holder.iv_check.setVisibility(View.GONE);
                holder.tv_index.setVisibility(View.VISIBLE);
            }

            //item序号
            holder.tv_index.setText(String.valueOf(Configs.cloudFileListContact.size() - position));

            // Unlike the local branch, the cloud time is shown as returned, with no slash
            // replacement.
            holder.tv_time.setText("更新于" + cloudBean.getCreateTime());
            String remark = cloudBean.getRemark();
            if (remark == null || remark.equals("") || remark.equals("null")) {
                remark = "暂无备注";
            }
            holder.tv_note.setText("备注：" + remark);

            holder.tv_num.setText(String.valueOf(cloudBean.getDataNum()));
            //当为最后一个时
            if (position == (Configs.cloudFileListContact.size() - 1)) {
                holder.view_line.setVisibility(View.INVISIBLE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            //选择备份/恢复数据
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the local branch, but on the cloud bean, so local and cloud
                    // selections are kept apart.
                    cloudBean.setSelect(!cloudBean.isSelect());

                    managerFragment.updateTopText();
                    notifyDataSetChanged();

                }
            });

            //恢复云端数据到本机
            holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    managerFragment.recoveryFileCloud(cloudBean, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the same list as onBindViewHolder, so positions stay in range only while that list
        // is not changed without a notify.
        if (currTab == 0) {
            return Configs.localFileListContact.size();
        } else {
            return Configs.cloudFileListContact.size();
        }
    }

    /**
     * Looks up the row's views once when the holder is made, so binding does no view searches.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel_item;
        private ImageView iv_check;
        private TextView tv_index, tv_time, tv_num, tv_note, tv_recovery;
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
