/*
 * Shows a list of problem entries, one title per row, and opens a details screen for the tapped
 * entry. RecyclerView calls onCreateViewHolder to inflate a row and cache its views in VH. It then
 * calls onBindViewHolder, which fills the row from the list item at that position and attaches a
 * click handler, and getItemCount reports the list size. The list is kept by reference, not
 * copied, so the caller must call a notify method after changing it.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.ProblemDetailsActivity;
import com.pro.backups.bean.ProblemBean;

import java.util.List;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.VH> {

    private Activity mActivity;
    private List<ProblemBean.DataBean> beanList;

    public ProblemAdapter(Activity mActivity, List<ProblemBean.DataBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_problem,parent,false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // String.valueOf turns a null title into the text "null" instead of passing null to
        // setText.
        holder.tv.setText(String.valueOf(beanList.get(position).getTitle()));

        holder.lin_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProblemDetailsActivity.class);
                // The details screen is handed only this entry's id, under the key "ID".
                intent.putExtra("ID", beanList.get(position).getId());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Holds the clickable row container and the title view, looked up once when the row is
     * inflated so binding does not search the view tree again.
     */
    public static class VH extends RecyclerView.ViewHolder {

        private LinearLayout lin_item;
        private TextView tv;

        public VH(View itemView) {
            super(itemView);

            lin_item=itemView.findViewById(R.id.lin_item);
            tv=itemView.findViewById(R.id.tv);
        }
    }
}
