/*
 * Shows one row per audio entry in the user's file list, with its file name and creation time, and
 * opens the entry's path through FileUtils when the row is tapped. The list is held by reference
 * and only read here, so its size is the row count and each row reads its bean by position. The
 * Activity is kept only so the opener has a context.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileUtils;

import java.util.List;

public class VPSecondAdapterForAudio extends RecyclerView.Adapter<VPSecondAdapterForAudio.VH> {


    private Activity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public VPSecondAdapterForAudio(Activity activity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = activity;
        this.beanList = beanList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_second_audio, parent, false);
        VH holder = new VH(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tv_name.setText(beanList.get(position).getFileName());
        holder.tv_time.setText(beanList.get(position).getCreateTime());

        // A new listener replaces the old one on every bind, so a recycled holder opens the path
        // of the position it was last bound to.
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(mActivity, beanList.get(position).getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Looks up all six ids once per inflated row, though this adapter reads only rel, tv_name and
     * tv_time; findViewById returns null for any id the layout lacks.
     */
    public static class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rel, rel_file;
        private ImageView iv_type, iv_pic;
        private TextView tv_name, tv_time;

        public VH(@NonNull View itemView) {
            super(itemView);

            rel = itemView.findViewById(R.id.rel);
            rel_file = itemView.findViewById(R.id.rel_file);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
