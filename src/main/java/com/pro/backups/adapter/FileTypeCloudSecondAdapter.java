/*
 * Binds one row per cloud RowsBean in a group: a check icon from its select flag, a type icon from
 * its path, a URL-decoded file name, and a note with its creation time and converted size. Tapping
 * a row inverts that bean's flag and calls FileTypeCloudActivity.updateTopText. The list is the
 * same object stored in FileTypeCloudFirstAdapter's map, so both adapters see one set of flags.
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
import com.pro.backups.activity.file.FileTypeCloudActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * RecyclerView的adapter
 */
public class FileTypeCloudSecondAdapter extends RecyclerView.Adapter<FileTypeCloudSecondAdapter.VH> {
    private FileTypeCloudActivity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public FileTypeCloudSecondAdapter(FileTypeCloudActivity mActivity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = mActivity;
        // The list is held by reference, so select flags set here are the ones the group toggle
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
            // This runs only while binding, so the icon reflects the flag as it was at that time.
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }
        //类型判断
        holder.iv_type.setImageResource(FileUtils.getFileIconByPath(beanList.get(position).getPath()));
        //隐藏已上传图标
        holder.iv_cloud.setVisibility(View.INVISIBLE);
        //文件名
        try {
            // URLDecoder turns %XX sequences into UTF-8 characters and '+' into a space, so
            // "a%20b+c" is shown as "a b c".
            holder.tv_name.setText(URLDecoder.decode(beanList.get(position).getFileName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This exception is raised for an unsupported charset name. The row then shows 未知
            // instead of a name.
            holder.tv_name.setText("未知");
        }
        //创建时间和文件大小
        holder.tv_note.setText(beanList.get(position).getCreateTime() +
                "    " +
                FileUtils.fileSizeConvert(beanList.get(position).getFileSize()));
        //条目点击事件
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean's flag is flipped in place. The check icon shows the new value only
                // after the row is bound again.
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
