/*
 * Binds one file row for each RowsBean in a group's list. Each row gets a check or uncheck icon
 * from its select flag, an icon chosen from its path, its name, and a note with its creation time
 * and converted size. Tapping a row flips that bean's flag and calls the activity's updateTopText.
 * The list is the same object held in FileRecoveryFirstAdapter's map, so that adapter's select-all
 * check sees the change when it next binds.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.file.FileRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileUtils;

import java.util.List;

/**
 * RecyclerView的adapter
 */
public class FileRecoverySecondAdapter extends RecyclerView.Adapter<FileRecoverySecondAdapter.VH> {
    private FileRecoveryActivity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public FileRecoverySecondAdapter(FileRecoveryActivity mActivity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = mActivity;
        // The list is kept by reference, so flags written here change the beans the outer adapter
        // reads.
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_backup_second, parent, false);
        return new VH(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        //是否选择
        if (beanList.get(position).isSelect()) {
            // Icons come only from the flag at bind time. A flag changed elsewhere shows here once
            // the row is bound again.
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }
        //类型判断
        holder.iv_type.setImageResource(FileUtils.getFileIconByPath(beanList.get(position).getPath()));
        //隐藏已上传图标
        holder.iv_cloud.setVisibility(View.INVISIBLE);
        //文件名
        holder.tv_name.setText(beanList.get(position).getFileName());
        //创建时间和文件大小
        holder.tv_note.setText(beanList.get(position).getCreateTime());
        // This replaces the plain time set on the line above. The note reads as the creation time,
        // four spaces, then the size from FileUtils.fileSizeConvert.
        holder.tv_note.setText(beanList.get(position).getCreateTime() +
                "    " +
                FileUtils.fileSizeConvert(beanList.get(position).getFileSize()));
        //条目点击事件
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model flag changes here. The check icon keeps its old image until this
                // row is bound again.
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
        private ImageView iv_choose,
                iv_type,
                iv_cloud;
        private TextView tv_name,
                tv_note;

        public VH(@NonNull View itemView) {
            super(itemView);
            rel = itemView.findViewById(R.id.rel);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_type = itemView.findViewById(R.id.iv_type);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_note = itemView.findViewById(R.id.tv_note);
        }
    }
}
