/*
 * Shows one section's videos as thumbnails with a checkbox icon and a cloud badge, reading each
 * VideoBean's path, select flag and backup flag. Tapping the checkbox flips the bean's select flag
 * and asks the owning VideoBackupActivity to refresh its top text. Tapping the thumbnail opens
 * PlayerActivity with the local path. The bean list is the same object the outer adapter holds for
 * the section, so flags flipped here feed that section's select-all check on its next bind.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.activity.video.VideoBackupActivity;
import com.pro.backups.bean.VideoBean;

import java.util.List;

public class VideoBackupSecondAdapter extends RecyclerView.Adapter<VideoBackupSecondAdapter.VH> {

    private VideoBackupActivity mActivity;
    private List<VideoBean> beanList;

    public VideoBackupSecondAdapter(VideoBackupActivity activity, List<VideoBean> beanList) {
        this.mActivity = activity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_second, parent, false);
        VH holder = new VH(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        Glide.with(mActivity).load(beanList.get(position).getPath()).into(holder.iv_pic);

        if (beanList.get(position).isSelect()) {
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        // The cloud badge is shown only for beans flagged as backed up and is hidden otherwise,
        // since recycled holders keep their last visibility.
        if(beanList.get(position).isBackup()){
            holder.iv_cloud.setVisibility(View.VISIBLE);
        }else {
            holder.iv_cloud.setVisibility(View.GONE);
        }

        holder.iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the flag in the shared bean, then calls updateTopText so the activity
                // can recount. The select icon itself is set only in onBindViewHolder.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateTopText();
            }
        });

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                // Passes the local path under the same "PATH" key that the picture and video
                // adapters use for file URLs.
                intent.putExtra("PATH", beanList.get(position).getPath());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel;
        private ImageView iv_pic, iv_choose,iv_cloud;

        public VH(@NonNull View itemView) {
            super(itemView);

            rel = itemView.findViewById(R.id.rel);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
        }
    }
}
