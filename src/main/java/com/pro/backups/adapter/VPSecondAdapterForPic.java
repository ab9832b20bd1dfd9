/*
 * Shows one thumbnail per picture entry. Each row loads the entry's file URL into iv_pic with
 * Glide and logs the bean, and a tap starts PlayerActivity with that same URL under the "PATH"
 * extra. The Activity passed in is both the Glide lifecycle owner and the context that starts the
 * player, so it must stay alive while rows are bound.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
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

public class VPSecondAdapterForPic extends RecyclerView.Adapter<VPSecondAdapterForPic.VH> {

    private Activity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public VPSecondAdapterForPic(Activity activity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = activity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_second_pic, parent, false);
        VH holder = new VH(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Log.e("herb","图片详情 "+beanList.get(position).toString());
        // Glide tied to the Activity cancels the request when that Activity is destroyed, and
        // loading into the same ImageView replaces any earlier request left by a recycled holder.
        Glide.with(mActivity).load(beanList.get(position).getFileUrl()).into(holder.iv_pic);

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, PlayerActivity.class);
                // The file URL, not a local path, is passed, so the player receives the same
                // address the thumbnail was loaded from.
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
