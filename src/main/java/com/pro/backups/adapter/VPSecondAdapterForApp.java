/*
 * Lists cloud-stored apps, showing each one's icon, name and an install button whose label and
 * enabled state follow whether the app is installed. Tapping the button installs a downloaded APK
 * through ManagerFragment.installApk when its local file exists, and opens a DownloadDialog for it
 * otherwise. Tapping the row toggles the item's select flag and rebinds the list.
 */
package com.pro.backups.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.view.DownloadDialog;

import java.io.File;
import java.util.List;

public class VPSecondAdapterForApp extends RecyclerView.Adapter<VPSecondAdapterForApp.VH> {
    private ManagerFragment managerFragment;
    /**
     * Backing list, read by position in every bind and click handler.
     */
    private List<AppCloudBean> beanList;

    //构造方法
    public VPSecondAdapterForApp(ManagerFragment managerFragment, List<AppCloudBean> beanList) {
        this.managerFragment = managerFragment;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_second_app, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Glide loads the icon from its URL, with the request tied to the fragment's activity.
        Glide.with(managerFragment.getActivity()).load(beanList.get(position).getIconFileUrl()).into(holder.iv_pic);
        holder.tv_name.setText(beanList.get(position).getName());
        if (beanList.get(position).isInstall()) {
            //已经安装
            holder.tv_install.setText("已安装");
            holder.tv_install.setBackgroundResource(R.drawable.app_unselect_bg);
            // A disabled view does not deliver taps to its click listener, so installed apps never
            // reach the install logic below.
            holder.tv_install.setEnabled(false);
        }else{
            //未安装
            holder.tv_install.setText("安装");
            holder.tv_install.setBackgroundResource(R.drawable.app_select_bg);
            holder.tv_install.setEnabled(true);
        }
        holder.lin.setOnClickListener(view -> {
            // Flips only this item's flag; notifyDataSetChanged then rebinds every row.
            beanList.get(position).setSelect(!beanList.get(position).isSelect());
            notifyDataSetChanged();
        });
        holder.tv_install.setOnClickListener(view -> {
            //判断当前这个包是否存在
            Log.e("AppInstall","文件路径>"+beanList.get(position).getApkLocalPath());
            // Whether the local APK file exists decides between installing at once and downloading
            // first.
            if (new File(beanList.get(position).getApkLocalPath()).exists()){
                Log.e("AppInstall","文件存在");
                managerFragment.installApk(beanList.get(position).getApkLocalPath(),beanList.get(position).getIconFileUrl());
            }else {
                // The dialog gets the download URL, a file name built from the app name (Notes
                // becomes Notes.apk) and the icon URL.
                DownloadDialog downloadDialog = new DownloadDialog(managerFragment.getContext(), managerFragment, R.style.DialogStyle, beanList.get(position).getApkFileUrl(),beanList.get(position).getName()+".apk",beanList.get(position).getIconFileUrl());
                downloadDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private ImageView iv_pic;
        private TextView tv_name;
        private TextView tv_install;

        public VH(@NonNull View item) {
            super(item);
            lin = item.findViewById(R.id.lin);
            iv_pic = item.findViewById(R.id.iv_pic);
            tv_name = item.findViewById(R.id.tv_name);
            tv_install = item.findViewById(R.id.tv_install);
        }
    }
}
