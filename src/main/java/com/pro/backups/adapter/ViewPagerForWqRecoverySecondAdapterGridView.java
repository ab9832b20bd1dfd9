/*
 * Shows a grid of cloud-stored items on the recovery screen. The constructor keeps only pictures
 * (type 0) or videos (type 1), deciding each item's kind by passing its path to
 * FileUtils.getFileTypeForWq. Each cell loads a thumbnail with Glide and shows a check icon that
 * toggles the item's select flag. Tapping the cell opens PlayerActivity. The filtered list holds
 * the same bean objects as the caller's list, so selection changes made here are visible through
 * the caller's beans, and the activity is told through updateTopText after each toggle.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.activity.tencent.TenCentRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerForWqRecoverySecondAdapterGridView extends RecyclerView.Adapter<ViewPagerForWqRecoverySecondAdapterGridView.VH> {

    private TenCentRecoveryActivity mActivity;
    /**
     * Filtered list private to this adapter; only the constructor adds to it, so it holds exactly
     * the items that passed the type filter.
     */
    private List<GetUserFileBean.DataBean.RowsBean> beanList = new ArrayList<>();
    private int type;


    public ViewPagerForWqRecoverySecondAdapterGridView(TenCentRecoveryActivity mActivity, List<GetUserFileBean.DataBean.RowsBean> beanList, int type) {
        this.mActivity = mActivity;
        this.type = type;
        this.beanList.clear();
        // Keeps input order, and duplicates in the input stay duplicated; any type other than 0 or
        // 1 matches nothing and leaves the grid empty.
        for (int s = 0; s < beanList .size(); s++) {
            if (type == 0) {//图片
                if (FileUtils.getFileTypeForWq( beanList.get(s).getPath()).equals("picture")) {
                    this.beanList.add(beanList.get(s));
                }
            } else if (type == 1) {
                if (FileUtils.getFileTypeForWq( beanList.get(s).getPath()).equals("video")) {
                    this.beanList.add(beanList.get(s));
                }
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager_for_wq_second_grid_recovery, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int i = position;
        // Both the thumbnail and the player load the cloud file URL.
        Glide.with(mActivity).load(beanList.get(i).getFileUrl()).into(holder.iv_pic);
        // The icon is set from the bean's current flag on every bind, so a recycled holder is
        // repainted with the right checked state.
        if (beanList.get(i).isSelect()) {
            holder.iv_select.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }
        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared bean, lets the activity recompute its header, then
                // rebinds every row so the new icon is drawn.
                beanList.get(i).setSelect(!beanList.get(i).isSelect());
                mActivity.updateTopText();
                notifyDataSetChanged();
            }
        });
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                // The player receives the remote file URL under the PATH key, not the item's local
                // path.
                intent.putExtra("PATH", beanList.get(i).getFileUrl());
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
        private ImageView iv_pic;
        private ImageView iv_select;

        public VH(View itemView) {
            super(itemView);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
