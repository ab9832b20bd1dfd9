/*
 * Lists local files on the backup screen whose stored type string is file (type 2) or unknow (type
 * 3); any other type matches nothing. Each row takes its icon resource id, name and date directly
 * from the bean. The path is logged on every bind and handed to FileUtils.openFile when the row is
 * tapped.
 */
package com.pro.backups.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.tencent.TenCentBackupActivity;
import com.pro.backups.bean.WeChatQQBean;
import com.pro.backups.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerForWqSecondAdapterListView extends RecyclerView.Adapter<ViewPagerForWqSecondAdapterListView.VH> {

    private TenCentBackupActivity mActivity;
    private List<WeChatQQBean> beanList = new ArrayList<>();
    private int type;


    public ViewPagerForWqSecondAdapterListView(TenCentBackupActivity mActivity, List<WeChatQQBean> beanList, int type) {
        this.mActivity = mActivity;
        this.type = type;
        this.beanList.clear();

        // Follows the same filter pattern as the recovery list, but relies on getType() instead of
        // deriving the kind from the path.
        for (int s = 0; s < beanList.size(); s++) {
            if (type == 2) {//其他
                if (beanList.get(s).getType().equals("file")) {
                    this.beanList.add(beanList.get(s));
                }
            } else if (type == 3) {
                if (beanList.get(s).getType().equals("unknow")) {
                    this.beanList.add(beanList.get(s));
                }
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager_for_wq_second_list, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int i = position;
        // getIconId is used directly as a drawable resource id.
        holder.iv_type.setImageResource(beanList.get(i).getIconId());
        holder.tv_name.setText(beanList.get(i).getName());
        holder.tv_time.setText(beanList.get(i).getDate());
        // Runs on every bind, so the same path is logged again each time its row scrolls back into
        // view.
        Log.e("filelog", "文件路径 " + beanList.get(i).getPath());
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening is left entirely to FileUtils, which receives the local path.
                FileUtils.openFile(mActivity, beanList.get(i).getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel;
        private ImageView iv_type;
        private TextView tv_name;
        private TextView tv_time;

        public VH(View itemView) {
            super(itemView);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
