/*
 * Shows the message records of one feedback conversation: the sender name, content, reply time and
 * an optional image loaded with Glide. Tapping a shown image opens PlayerActivity with the image
 * path in the PATH extra. The divider line is hidden under the last record.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.bean.FeedbackDetailsBean;

import java.util.List;

/**
 * 问题反馈 聊天内容 适配器
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.VH> {

    private Activity mActivity;
    private List<FeedbackDetailsBean.DataBean.RecordsBean> beanList;

    public FeedbackAdapter(Activity activity, List<FeedbackDetailsBean.DataBean.RecordsBean> list) {
        mActivity = activity;
        beanList = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // User name comes first and the server name is the fallback. If both are null or empty,
        // nothing is set, so a recycled row keeps its earlier name.
        if (beanList.get(position).getUserName() != null && !beanList.get(position).getUserName().equals("")) {
            holder.tv_name.setText(beanList.get(position).getUserName());
        } else if (beanList.get(position).getServerName() != null && !beanList.get(position).getServerName().equals("")) {
            holder.tv_name.setText(beanList.get(position).getServerName());
        }
        holder.tv_content.setText(beanList.get(position).getContent());
        holder.tv_time.setText(beanList.get(position).getReplyTime());
        // The image is shown only for a non-null, non-empty path. Glide is bound to the activity,
        // so its loads follow that activity's lifecycle.
        if (beanList.get(position).getImg() != null && !beanList.get(position).getImg().equals("")) {
            holder.iv.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(beanList.get(position).getImg()).into(holder.iv);
        } else {
            holder.iv.setVisibility(View.GONE);
        }
        // The listener is set on every row, but a GONE view takes no touches, so only rows with a
        // visible image react.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                intent.putExtra("PATH", beanList.get(position).getImg());
                mActivity.startActivity(intent);
            }
        });
        if (position == beanList.size() - 1) {
            // INVISIBLE, unlike GONE, keeps the line's space, so the last row keeps the same
            // height as the others.
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return beanList.size();
    }


    /**
     * Caches the view lookups of one message row.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private TextView tv_name, tv_content, tv_time;
        private ImageView iv;
        private View view_line;

        public VH(View itemView) {
            super(itemView);
            this.lin = (LinearLayout) itemView.findViewById(R.id.lin);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            this.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.iv = (ImageView) itemView.findViewById(R.id.iv);
            this.view_line = itemView.findViewById(R.id.view_line);

        }
    }
}
