/*
 * Shows one group's remote files as grid cells loaded by Glide from each row's file URL, with a
 * check icon per cell. Tapping the check icon flips the row bean's select flag and calls the
 * activity's updateTopText. Tapping the cell opens PlayerActivity with the URL. The list is the
 * one held in PicRecoveryFirstAdapter's map, so flags set here feed that adapter's select-all
 * check.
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
import com.pro.backups.activity.pic.PicRecoveryAlbumActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.List;

public class PicRecoverySecondAdapter extends RecyclerView.Adapter<PicRecoverySecondAdapter.VH> {

    private PicRecoveryAlbumActivity mActivity;
    /**
     * Shared with the parent adapter's map, not copied.
     */
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public PicRecoverySecondAdapter(PicRecoveryAlbumActivity mActivity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the backup grid's cell layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_second, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {

        // The cloud marker is hidden on every bind, without reading any flag.
        vh.iv_cloud.setVisibility(View.GONE);

        Glide.with(mActivity)
                .load(beanList.get(position).getFileUrl())
                .dontAnimate()
                .into(vh.iv_pic);

        if (beanList.get(position).isSelect()) {
            vh.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            vh.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        vh.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                // Sends the file URL under the same "PATH" key the backup grid uses for local
                // paths.
                intent.putExtra("PATH", beanList.get(position).getFileUrl());
                mActivity.startActivity(intent);
            }
        });

        vh.iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateTopText();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rel;
        private ImageView iv_pic;
        private ImageView iv_choose;
        private ImageView iv_cloud;

        public VH(@NonNull View itemView) {
            super(itemView);
            rel = itemView.findViewById(R.id.rel);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
        }
    }
}
