/*
 * Lists apps stored in the cloud for restore. Each row loads its icon from a URL with Glide, shows
 * the name and a check mark, and has an install button whose text, background and enabled state
 * follow the bean's isInstall flag. Tapping the row toggles selection and rebinds the list.
 * Tapping the button installs the apk through mActivity.installApk when a file already exists at
 * the bean's local path. Otherwise it opens a DownloadDialog to fetch the apk first.
 */
package com.pro.backups.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.app.AppRecoveryActivity;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.view.DownloadDialog;

import java.io.File;
import java.util.List;

public class AppRecoveryAdapter extends RecyclerView.Adapter<AppRecoveryAdapter.VH> {


    private AppRecoveryActivity mActivity;
    private List<AppCloudBean> beanList;

    public AppRecoveryAdapter(AppRecoveryActivity activity, List<AppCloudBean> list) {
        this.mActivity = activity;
        this.beanList = list;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_recovery, parent, false);
        return new VH(view);
    }


    @Override
    public void onBindViewHolder(VH holder, final int position) {

        // Glide binds the request to the activity's lifecycle, and loading into a recycled
        // ImageView replaces any earlier request still pending for that view.
        Glide.with(mActivity).load(beanList.get(position).getIconFileUrl()).into(holder.iv_pic);
        holder.tv_name.setText(beanList.get(position).getName());
        if (beanList.get(position).isSelect()) {
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        if (beanList.get(position).isInstall()) {
            holder.tv_install.setText("已安装");
            holder.tv_install.setBackgroundResource(R.drawable.app_unselect_bg);
            // A disabled view does not run its click listener on touch, so installed apps ignore
            // taps on the button even though a listener is set below.
            holder.tv_install.setEnabled(false);
        } else {
            // Every bind resets text, background and enabled state together, because recycled rows
            // may carry the installed state of another app.
            holder.tv_install.setText("安装");
            holder.tv_install.setBackgroundResource(R.drawable.app_select_bg);
            holder.tv_install.setEnabled(true);
        }

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                // Unlike the backup list, this toggle rebinds the list itself, so the check mark
                // updates at once.
                notifyDataSetChanged();
            }
        });

        holder.tv_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The local path is logged before the existence check to help trace where the apk
                // is expected.
                Log.e("backups", "文件路径>" + beanList.get(position).getApkLocalPath());
                File appFile = new File(beanList.get(position).getApkLocalPath());
                // Install the local apk if already downloaded, otherwise download it first
                if (appFile.exists()) {
                    Log.e("backups", "文件存在");
                    mActivity.installApk(beanList.get(position).getApkLocalPath(),beanList.get(position).getIconFileUrl());
                } else {
                    // The download is saved under the app name plus ".apk", so "Notes" becomes
                    // "Notes.apk". The icon URL is passed along with the apk URL.
                    DownloadDialog dialog = new DownloadDialog(mActivity, mActivity,R.style.DialogStyle, beanList.get(position).getApkFileUrl(), beanList.get(position).getName() + ".apk", beanList.get(position).getIconFileUrl());
                    dialog.show();
                }
            }
        });
    }




    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private ImageView iv_choose;
        private ImageView iv_cloud;
        private ImageView iv_pic;
        private TextView tv_name;
        private TextView tv_install;

        public VH(View itemView) {
            super(itemView);
            lin = itemView.findViewById(R.id.lin);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_install = itemView.findViewById(R.id.tv_install);
        }

    }


}
