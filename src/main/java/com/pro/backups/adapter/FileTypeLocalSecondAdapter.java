/*
 * Shows a list of FileBean entries as rows with a check icon, a type icon, a cloud marker, a name
 * and a date-plus-size note. Tapping the check icon flips that bean's select flag and then calls
 * the activity's updateTopText. Tapping the rest of the row asks FileChooseUtil for an intent that
 * opens the file at the bean's path. The list is the activity's own object, so select flags
 * written here are the ones the activity reads.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.file.FileTypeLocalActivity;
import com.pro.backups.bean.FileBean;
import com.pro.backups.utils.FileChooseUtil;
import com.pro.backups.utils.FileUtils;

import java.util.List;

public class FileTypeLocalSecondAdapter extends RecyclerView.Adapter<FileTypeLocalSecondAdapter.VH> {

    private FileTypeLocalActivity mActivity;
    /**
     * Held by reference, not copied: select flags are written straight into these beans.
     */
    private List<FileBean> beanList;


    public FileTypeLocalSecondAdapter(FileTypeLocalActivity mActivity, List<FileBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_backup_second, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        // The icon is set from the bean's flag on every bind, so a recycled row never keeps the
        // previous item's icon.
        if (beanList.get(position).isSelect()) {
            vh.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            vh.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }
        vh.iv_type.setImageResource(beanList.get(position).getIconId());

        if (beanList.get(position).isBackup()) {
            vh.iv_cloud.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not
            // a file is backed up.
            vh.iv_cloud.setVisibility(View.INVISIBLE);
        }

        vh.tv_name.setText(beanList.get(position).getName());
        // The date and the size formatted by fileSizeConvert are joined by four spaces.
        vh.tv_note.setText(beanList.get(position).getDate() + "    " + FileUtils.fileSizeConvert(beanList.get(position).getSize()));


        vh.iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, then hands control to the activity
                // through updateTopText.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateTopText();
            }
        });

        vh.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = FileChooseUtil.getInstance(mActivity).openFile(beanList.get(position).getPath());
                // A null intent means no way to open this path was found, so the tap does nothing.
                if (intent != null) {
                    // Both grant flags let the receiving app read and write any content URI the
                    // intent carries.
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
        private ImageView iv_choose, iv_type, iv_cloud;
        private TextView tv_name, tv_note;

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
