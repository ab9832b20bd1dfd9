/*
 * Shows VIP plans as selectable cards on VipCenterActivity. The list is held by reference, so the
 * select flags set here live in the caller's beans. A tap clears every flag and marks the tapped
 * plan. It also writes the plan's index into the activity's chooseItem01 or chooseItem02,
 * depending on chooseType, and resets the other one to 0. All rows are then rebound so the
 * highlight moves.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.bean.VipAllSetBean;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.VH> {

    private VipCenterActivity mActivity;
    /**
     * Not copied: the caller and this adapter work on the same list and beans.
     */
    private List<VipAllSetBean.DataBean> dataBeanList;


    public VipAdapter(VipCenterActivity mActivity, List<VipAllSetBean.DataBean> dataBeanList) {
        this.mActivity = mActivity;
        this.dataBeanList = dataBeanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int i = position;

        // The selected card gets the selected background and a blue price; every other card gets
        // the unselected background and a grey price.
        if (dataBeanList.get(i).isSelect()) {
            holder.lin.setBackgroundResource(R.drawable.vip_bg_select);
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.blue));
        } else {
            holder.lin.setBackgroundResource(R.drawable.vip_bg_unselect);
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.grey));
        }
        holder.tv_time.setVisibility(View.VISIBLE);
        // Removes every occurrence of the literal 会员 from the member name before showing it.
        holder.tv_time.setText(dataBeanList.get(i).getMemberName().replace("会员", ""));
        // For example, a price of 30 is shown as ￥30.
        holder.tv_money.setText("￥" + dataBeanList.get(i).getPrice());
        // The size is shown followed by its unit, e.g. size 100 with unit G shows 100G.
        holder.tv_size.setText(dataBeanList.get(i).getPanSize() + dataBeanList.get(i).getUnit());

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one means exactly one plan is selected after
                // any tap.
                for (int s = 0; s < dataBeanList.size(); s++) {
                    dataBeanList.get(s).setSelect(false);
                }

                // Afterwards at most one of the two indexes is non-zero; both are 0 if index 0 was
                // tapped. With a chooseType other than 1 or 2, neither index changes, although the
                // highlight still moves.
                if (mActivity.chooseType == 1) {
                    mActivity.chooseItem01 = i;
                    mActivity.chooseItem02 = 0;
                } else if (mActivity.chooseType == 2) {
                    mActivity.chooseItem02 = i;
                    mActivity.chooseItem01 = 0;
                }

                dataBeanList.get(i).setSelect(true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private TextView tv_time;
        private TextView tv_money;
        private TextView tv_size;

        public VH(View itemView) {
            super(itemView);
            lin = (LinearLayout) itemView.findViewById(R.id.lin);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }
}
