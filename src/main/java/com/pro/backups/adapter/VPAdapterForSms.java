/*
 * Shows SMS backup records as a list: the local backup files when the tab index given at
 * construction is 0, and the cloud backup rows otherwise. Rows are read by position from static
 * lists in Configs. While ManagerFragment's static manager mode flag is set, a checkbox replaces
 * the index, and tapping it flips the bean's selection, refreshes the fragment's top text and
 * redraws all rows. Restoring a cloud row goes straight to the fragment with kind 1. Restoring a
 * local row on Android 4.4 or later first checks whether this app is the default SMS app, and if
 * not, opens the system prompt to make it the default instead of restoring.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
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

//短信
public class VPAdapterForSms extends RecyclerView.Adapter<VPAdapterForSms.VH> {
    private ManagerFragment managerFragment;
    /**
     * 0 binds to Configs.localFileListSms; any other value binds to Configs.cloudFileListSms.
     */
    private int currTab;

    public VPAdapterForSms(ManagerFragment managerFragment, int currTab) {
        this.managerFragment = managerFragment;
        this.currTab = currTab;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_sms, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Every bind resets visibility, text and listeners, because recycled holders keep the
        // previous row's state.
        if (currTab == 0) {
            final LocalFileBean localBean = Configs.localFileListSms.get(position);

            if (ManagerFragment.isManagerMode) {
                holder.iv_check.setVisibility(View.VISIBLE);
                // Manager mode hides the index so the checkbox takes its place; normal mode does
                // the reverse.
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
            holder.tv_index.setText(String.valueOf(Configs.localFileListSms.size() - position));

            // The local time is shown as stored, without the slash-to-dash change the contact list
            // makes.
            holder.tv_time.setText("更新于" + localBean.getLastModifiedTime());

            String note = localBean.getNote();
            // Treats a null note, an empty note and the literal text "null" the same, and shows
            // the placeholder for all three.
            if (note == null || note.equals("") || note.equals("null")) {
                note = "暂无备注";
            }
            holder.tv_note.setText("备注：" + note);

            holder.tv_num.setText(String.valueOf(localBean.getNum()));
            //当为最后一个时
            if (position == (Configs.localFileListSms.size() - 1)) {
                holder.view_line.setVisibility(View.INVISIBLE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            //选择备份/恢复数据
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this bean only; updateTopText lets the fragment recount, and the full
                    // redraw refreshes every icon.
                    localBean.setSelect(!localBean.isSelect());

                    managerFragment.updateTopText();
                    notifyDataSetChanged();

                }
            });

            //恢复本地数据到本机
            holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Android 4.4, only the default SMS app can write messages, so restore
                    // runs only when this app holds that role.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // May return null, which the check below treats as allowed.
                        String defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(managerFragment.getContext());//获取当前默认的短信应用默认短信应用包名
                        String currPkg = managerFragment.getActivity().getPackageName();//当前应用包名

                        Log.e("herb", "当前默认短信的包名 " + defaultSmsPkg);
                        Log.e("herb", "获取到的包名 " + currPkg);

                        // A null default package or a match with this app's package starts the
                        // restore with kind 1.
                        if (defaultSmsPkg == null || defaultSmsPkg.equals(currPkg)) {
                            managerFragment.recoveryFileLocal(localBean, 1);
                        } else {//当前应用不是默认短信应用，跳转到设置默认短信应用
                            Log.e("herb", "跳转到设置默认应用");

                            // The intent names this app's package, so the system dialog asks to
                            // make this app the default; the restore itself is not started by this
                            // tap and needs another tap once the role is granted.
                            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, currPkg);
                            managerFragment.getActivity().startActivity(intent);
                        }
                    } else {//版本小于4.4的使用短信数据写入
                        // Versions before 4.4 have no default-app check, so the restore starts at
                        // once.
                        managerFragment.recoveryFileLocal(localBean, 1);
                    }
                }
            });

        } else {
            // Cloud rows show the server row's create time, remark and data count.
            final GetUserFileBean.DataBean.RowsBean currBean = Configs.cloudFileListSms.get(position);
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

            //item序号
            holder.tv_index.setText(String.valueOf(Configs.cloudFileListSms.size() - position));

            holder.tv_time.setText("更新于" + currBean.getCreateTime());
            String remark = currBean.getRemark();
            if (remark == null || remark.equals("") || remark.equals("null")) {
                remark = "暂无备注";
            }
            holder.tv_note.setText("备注：" + remark);

            holder.tv_num.setText(String.valueOf(currBean.getDataNum()));
            //当为最后一个时
            if (position == (Configs.cloudFileListSms.size() - 1)) {
                holder.view_line.setVisibility(View.INVISIBLE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            //选择备份/恢复数据
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currBean.setSelect(!currBean.isSelect());

                    managerFragment.updateTopText();
                    notifyDataSetChanged();

                }
            });

            //恢复云端数据到本机
            holder.tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cloud restore is not gated on the default SMS app here; the fragment
                    // receives kind 1 directly.
                    managerFragment.recoveryFileCloud(currBean, 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the same list as onBindViewHolder, so the count and positions stay in step.
        if (currTab == 0) {
            return Configs.localFileListSms.size();
        } else {
            return Configs.cloudFileListSms.size();
        }
    }

    /**
     * Looks up the row's views once when the holder is made.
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
