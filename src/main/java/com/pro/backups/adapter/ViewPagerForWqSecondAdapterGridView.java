/*
 * Grid of local pictures (type 0) or videos (type 1) on the backup screen. It filters on the type
 * string already stored in each WeChatQQBean rather than classifying the path again. Each cell
 * shows a Glide thumbnail of the local path and opens PlayerActivity when tapped. Cells have no
 * selection state.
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
import com.pro.backups.activity.tencent.TenCentBackupActivity;
import com.pro.backups.bean.WeChatQQBean;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerForWqSecondAdapterGridView extends RecyclerView.Adapter<ViewPagerForWqSecondAdapterGridView.VH> {

    private TenCentBackupActivity mActivity;
    private List<WeChatQQBean> beanList = new ArrayList<>();
    private int type;


    public ViewPagerForWqSecondAdapterGridView(TenCentBackupActivity mActivity, List<WeChatQQBean> beanList, int type) {
        this.mActivity = mActivity;
        this.type = type;
        this.beanList.clear();
        // Any other type leaves the grid empty; input order and duplicates are kept.
        for (int s = 0; s < beanList.size(); s++) {
            if (type == 0) {//图片
                if (beanList.get(s).getType().equals("picture")) {
                    this.beanList.add(beanList.get(s));
                }
            } else if (type == 1) {
                if (beanList.get(s).getType().equals("video")) {
                    this.beanList.add(beanList.get(s));
                }
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager_for_wq_second_grid, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int i = position;
        // Glide loads directly from the bean's local file path.
        Glide.with(mActivity).load(beanList.get(i).getPath()).into(holder.iv_pic);
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                // Pictures and videos both go to the same player, with the local path under the
                // PATH key.
                intent.putExtra("PATH", beanList.get(i).getPath());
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

        public VH(View itemView) {
            super(itemView);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
