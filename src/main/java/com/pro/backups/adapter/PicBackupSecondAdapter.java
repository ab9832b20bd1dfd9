/*
 * Shows one group's local pictures as grid cells, each loaded by Glide from the bean's path, with
 * a check icon and a cloud marker for backed-up files. Tapping the check icon flips the bean's
 * select flag and calls the activity's updateTopText. Tapping the cell opens PlayerActivity with
 * the path. The bean list belongs to the group map in PicBackupFirstAdapter, so flags set here are
 * what that adapter's select-all check reads.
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
import com.pro.backups.activity.pic.PicBackupActivity;
import com.pro.backups.bean.PicBean;

import java.util.List;

public class PicBackupSecondAdapter extends RecyclerView.Adapter<PicBackupSecondAdapter.VH> {

    private PicBackupActivity mActivity;
    /**
     * Not copied; it is the same list held in the parent adapter's map.
     */
    private List<PicBean> beanList;

    public PicBackupSecondAdapter(PicBackupActivity mActivity, List<PicBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_second, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        Glide.with(mActivity)
                .load(beanList.get(position).getPath())
                .into(vh.iv_pic);
        // Set on every bind so a recycled cell takes the current bean's state.
        if (beanList.get(position).isSelect()) {
            vh.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            vh.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        if (beanList.get(position).isBackup()) {
            vh.iv_cloud.setVisibility(View.VISIBLE);
        } else {
            // GONE here, unlike the file list, so the cell gives up the marker's space.
            vh.iv_cloud.setVisibility(View.GONE);
        }


        vh.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                // The "PATH" extra carries the local file path to the player.
                intent.putExtra("PATH", beanList.get(position).getPath());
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
