/*
 * Lists non-media files on the recovery screen. Type 2 keeps items whose path
 * FileUtils.getFileTypeForWq classifies as file, type 3 keeps those classified as unknow, and any
 * other type yields an empty list. Each row shows an icon chosen from the path, the file name and
 * the creation time. Tapping a row asks FileChooseUtil for an Intent that opens the local path and
 * starts it. Unlike the grid variant, rows carry no selection state.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.tencent.TenCentRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileChooseUtil;
import com.pro.backups.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerForWqRecoverySecondAdapterListView extends RecyclerView.Adapter<ViewPagerForWqRecoverySecondAdapterListView.VH> {

    private TenCentRecoveryActivity mActivity;
    /**
     * Filled only by the constructor with references to the caller's beans, in input order.
     */
    private List<GetUserFileBean.DataBean.RowsBean> beanList = new ArrayList<>();
    private int type;


    public ViewPagerForWqRecoverySecondAdapterListView(TenCentRecoveryActivity mActivity, List<GetUserFileBean.DataBean.RowsBean> beanList, int type) {
        this.mActivity = mActivity;
        this.type = type;
        this.beanList.clear();

        // For example, items classified as picture, file and unknow, filtered with type 2, leave
        // one row: the file item.
        for (int s = 0; s < beanList.size(); s++) {
            if (type == 2) {//其他
                if (FileUtils.getFileTypeForWq(beanList.get(s).getPath()).equals("file")) {
                    this.beanList.add(beanList.get(s));
                }
            } else if (type == 3) {
                if (FileUtils.getFileTypeForWq(beanList.get(s).getPath()).equals("unknow")) {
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
        // The icon is derived from the local path, not from the cloud URL or the file name.
        holder.iv_type.setImageResource(FileUtils.getFileIconByPath(beanList.get(i).getPath()));
        holder.tv_name.setText(beanList.get(i).getFileName());
        holder.tv_time.setText(beanList.get(i).getCreateTime());
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openFile may return null, in which case the tap does nothing.
                Intent intent = FileChooseUtil.getInstance(mActivity).openFile(beanList.get(i).getPath());
                if (intent != null) {
                    // Read and write URI grants let whichever app handles the Intent access its
                    // data URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mActivity.startActivity(intent);
                }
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
