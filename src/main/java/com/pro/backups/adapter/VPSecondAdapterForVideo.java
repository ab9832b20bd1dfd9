/*
 * Shows video entries as thumbnails, following the same flow as the picture adapter but inflating
 * the video row layout. Each entry's file URL goes to Glide for a thumbnail in iv_pic, and a tap
 * launches PlayerActivity with that URL as the "PATH" extra. No name or time is bound, so rows
 * show only the image. The list is read by position, and its size is the item count.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.List;

public class VPSecondAdapterForVideo extends RecyclerView.Adapter<VPSecondAdapterForVideo.VH> {

    private Activity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public VPSecondAdapterForVideo(Activity activity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = activity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_second_video, parent, false);
        VH holder = new VH(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Glide is given the file URL, so whatever image it can decode from that address becomes
        // the row's thumbnail. Binding again to the same ImageView supersedes the earlier load.
        Glide.with(mActivity).load(beanList.get(position).getFileUrl()).into(holder.iv_pic);

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Activity held since construction is the context for the explicit intent, so
                // the player opens on top of it.
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                intent.putExtra("PATH", beanList.get(position).getFileUrl());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rel, rel_file;
        private ImageView iv_type, iv_pic;
        private TextView tv_name, tv_time;

        public VH(@NonNull View itemView) {
            super(itemView);

            rel = itemView.findViewById(R.id.rel);
            rel_file = itemView.findViewById(R.id.rel_file);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
