/*
 * Shows add-on plans as cards using the same item_vip layout as VipAdapter, with a price and a
 * size line for each plan. Tapping a card clears every select flag, sets the tapped card's flag
 * and rebinds all rows. The choice is recorded only in the beans' select flags; because the list
 * is kept by reference, the caller reads the choice from its own list. Any Activity can host the
 * adapter, since only its resources are used here.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.VipOtherSetBean;

import java.util.List;

public class VipOtherAdapter extends RecyclerView.Adapter<VipOtherAdapter.VH> {

    private Activity mActivity;
    private List<VipOtherSetBean.DataBean> dataBeanList;


    public VipOtherAdapter(Activity mActivity, List<VipOtherSetBean.DataBean> dataBeanList) {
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

        // The highlight comes only from the bean's flag, so rebinding after a tap is enough to
        // move it.
        if (dataBeanList.get(i).isSelect()) {
            holder.lin.setBackgroundResource(R.drawable.vip_bg_select);
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.blue));
        } else {
            holder.lin.setBackgroundResource(R.drawable.vip_bg_unselect);
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.grey));
        }
        // Only the price, prefixed with ￥, and the size plus unit are filled in; no name text is
        // set.
        holder.tv_money.setText("￥" + dataBeanList.get(i).getPrice());
        holder.tv_size.setText(dataBeanList.get(i).getPanSize() + dataBeanList.get(i).getUnit());

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the tapped one means exactly one plan is
                // selected after any tap.
                for (int s = 0; s < dataBeanList.size(); s++) {
                    dataBeanList.get(s).setSelect(false);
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
