/*
 * Single-choice list of SmsTimeBean options for SmsBackupActivity, each shown as its content
 * followed by its count in parentheses. Selection lives in the beans' select flags. A tap clears
 * every flag, sets the tapped one and redraws. The activity is not called back here, so it has to
 * read the flags from the shared list itself.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.sms.SmsBackupActivity;
import com.pro.backups.bean.SmsTimeBean;

import java.util.List;

public class SmsTimeAdapter extends RecyclerView.Adapter<SmsTimeAdapter.VH> {
    private SmsBackupActivity mActivity;
    /**
     * Held by reference; the activity reads the chosen option from these same beans.
     */
    private List<SmsTimeBean> beanList;

    public SmsTimeAdapter(SmsBackupActivity mActivity, List<SmsTimeBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_time, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // The check image follows the bean's flag, so at most one row is checked after a tap.
        if(beanList.get(position).isSelect()){
            holder.iv_select.setImageResource(R.drawable.icon_check);
        }else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }
        // With content "A" and num 12, the row reads "A(12)".
        holder.tv_num.setText(beanList.get(position).getContent() + "("+ beanList.get(position).getNum() +")");
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the tapped one keeps the selection single
                // even if several beans started out selected.
                for(int i = 0; i< beanList.size();i++){
                    beanList.get(i).setSelect(false);
                }
                beanList.get(position).setSelect(true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private LinearLayout lin;
        private ImageView iv_select;
        private TextView tv_num;

        public VH(View itemView) {
            super(itemView);
            lin = itemView.findViewById(R.id.lin);
            iv_select = itemView.findViewById(R.id.iv_select);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }
}
