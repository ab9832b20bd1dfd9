/*
 * Lists local audio files to choose for backup. Each row shows the name, a note with date and
 * size, a check mark and a cloud mark for files flagged as backed up. The check icon and the rest
 * of the row are separate tap targets. The icon toggles selection and asks
 * mActivity.updateTopText() to refresh. The row opens the file in another app through an intent
 * built by FileChooseUtil.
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
import com.pro.backups.activity.audio.AudioBackupActivity;
import com.pro.backups.bean.AudioBean;
import com.pro.backups.utils.FileChooseUtil;
import com.pro.backups.utils.FileUtils;

import java.util.List;

public class AudioBackupAdapter extends RecyclerView.Adapter<AudioBackupAdapter.VH> {


    private AudioBackupActivity mActivity;
    private List<AudioBean> beanList;

    public AudioBackupAdapter(AudioBackupActivity activity, List<AudioBean> list) {
        this.mActivity = activity;
        this.beanList = list;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_backup, parent, false);
        return new VH(view);
    }


    @Override
    public void onBindViewHolder(VH holder, final int position) {



        if (beanList.get(position).isSelect()) {
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }
        if (beanList.get(position).isBackup()) {
            holder.iv_cloud.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space, so the text does not shift between backed-up and
            // other rows.
            holder.iv_cloud.setVisibility(View.INVISIBLE);
        }
        holder.tv_name.setText(beanList.get(position).getName());
        // Date and converted size are joined by four spaces on one line.
        holder.tv_note.setText(beanList.get(position).getDate() + "    " +  FileUtils.fileSizeConvert(beanList.get(position).getSize()));


        // The check icon has its own listener and so takes the tap itself, so tapping it only
        // toggles selection and never opens the file. No notify call follows, so the icon is
        // redrawn only on a later rebind.
        holder.iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateTopText();
            }
        });

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openFile may return null, in which case the tap does nothing.
                Intent chooser = FileChooseUtil.getInstance(mActivity).openFile(beanList.get(position).getPath());
                if (chooser != null) {
                    // The grant flags let the receiving app read and write the content URI the
                    // intent carries.
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mActivity.startActivity(chooser);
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
        private ImageView iv_choose;
        private ImageView iv_cloud;
        private TextView tv_name;
        private TextView tv_note;

        public VH(View itemView) {
            super(itemView);
            rel = itemView.findViewById(R.id.rel);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_note = itemView.findViewById(R.id.tv_note);
        }

    }


}
