/*
 * Draws the file rows of one group inside the file backup screen. Each FileBean shows its check
 * state, the icon from getIconId, a cloud icon when isBackup is true, its name, and its date plus
 * a readable size from FileUtils.fileSizeConvert. Tapping the check icon flips the bean's select
 * flag and calls the activity's updateTopText. Tapping the rest of the row opens the file through
 * FileUtils.openFile.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.file.FileBackupActivity;
import com.pro.backups.bean.FileBean;
import com.pro.backups.utils.FileUtils;

import java.util.List;

/**
 * 文件备份 界面 二级分组
 */
public class FileBackupSecondAdapter extends RecyclerView.Adapter<FileBackupSecondAdapter.VH> {

    private FileBackupActivity mActivity;
    private List<FileBean> beanList;

    /**
     * The list is the same object the outer adapter keeps in its map, so flag changes are shared
     * with it.
     */
    public FileBackupSecondAdapter(FileBackupActivity activity, List<FileBean> list) {
        mActivity = activity;
        beanList = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_backup_second , parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (beanList.get(position).isSelect()) {
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        holder.iv_type.setImageResource(beanList.get(position).getIconId());

        if (beanList.get(position).isBackup()) {
            holder.iv_cloud.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the cloud icon's space, so rows line up whether or not a file is
            // backed up.
            holder.iv_cloud.setVisibility(View.INVISIBLE);
        }

        holder.tv_name.setText(beanList.get(position).getName());

        // Date and size are joined by four spaces in one text.
        holder.tv_note.setText(beanList.get(position).getDate() + "    " + FileUtils.fileSizeConvert(beanList.get(position).getSize()));

        holder.iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written into the shared bean, so the outer group's all-selected
                // check sees it the next time that row binds.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateTopText();
            }
        });

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(mActivity,beanList.get(position).getPath());
            }
        });
    }



    @Override
    public int getItemCount() {
        return beanList.size();
    }


    /**
     * Caches the view lookups of one file row. rel is the tap target for opening the file.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel;
        private ImageView iv_choose, iv_type,iv_cloud;
        private TextView tv_name,tv_note;
        public VH(View itemView) {
            super(itemView);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
            iv_choose = (ImageView) itemView.findViewById(R.id.iv_choose);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            iv_cloud = (ImageView) itemView.findViewById(R.id.iv_cloud);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_note = (TextView) itemView.findViewById(R.id.tv_note);

        }
    }
}
