/*
 * Shows a second-level list of files, choosing one of two row shapes for each entry. Pictures and
 * videos appear as a Glide thumbnail, and any other type shows an icon, the name and the creation
 * time. The type string comes from FileUtils.getFileTypeForWq on the path, and every row opens its
 * path through FileUtils.openFile on tap. The constructor logs the list size under
 * ManagerFragment's tag.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.utils.FileUtils;

import java.util.List;

public class VPSecondAdapterForWq extends RecyclerView.Adapter<VPSecondAdapterForWq.VH> {


    private Activity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public VPSecondAdapterForWq(Activity activity, List<GetUserFileBean.DataBean.RowsBean> beanList) {
        this.mActivity = activity;
        this.beanList = beanList;
        // Reads beanList.size() at once, so a null list fails here in the constructor rather than
        // at the first bind.
        Log.e(ManagerFragment.TAG,"微信/QQ二级文件长度>"+beanList.size());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_second_wq, parent, false);
        VH holder = new VH(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        String fileType = FileUtils.getFileTypeForWq(beanList.get(position).getPath());
        // Only the exact strings "picture" and "video" select the thumbnail shape; any other type
        // string falls through to the file row.
        if (fileType.equals("picture")
                || fileType.equals("video")) {
            // Both views get an explicit visibility in each branch because holders are recycled. A
            // holder last used for a document must hide rel_file before showing a thumbnail, and
            // the reverse.
            holder.rel_file.setVisibility(View.GONE);
            holder.iv_pic.setVisibility(View.VISIBLE);

            // Unlike the picture and video adapters, this loads the entry's path rather than its
            // file URL.
            Glide.with(mActivity).load(beanList.get(position).getPath()).into(holder.iv_pic);

        } else {
            holder.rel_file.setVisibility(View.VISIBLE);
            holder.iv_pic.setVisibility(View.GONE);

            // The icon comes from the path, while the name shown is getFileName, so the two are
            // derived separately.
            holder.iv_type.setImageResource(FileUtils.getFileIconByPath(beanList.get(position).getPath()));
            holder.tv_name.setText(beanList.get(position).getFileName());
            holder.tv_time.setText(beanList.get(position).getCreateTime());
        }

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
