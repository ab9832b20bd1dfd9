/*
 * Renders consumption records (ConsumeBean.DataBean) as rows showing title, creation time, a
 * negative formatted amount and a colored payment-type label. Binding is display-only. No clicks
 * are handled and the list is read straight from the reference passed in.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.ConsumeBean;

import java.text.DecimalFormat;
import java.util.List;

public class ConsumeAdapter extends RecyclerView.Adapter<ConsumeAdapter.VH> {
    /**
     * Kept by reference; the row count follows this list's size.
     */
    private List<ConsumeBean.DataBean> beanList;
    private Activity mActivity;

    public ConsumeAdapter(Activity activity, List<ConsumeBean.DataBean> data) {
        mActivity = activity;
        beanList = data;
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel_item;
        private TextView tv_content,tv_time,tv_money,tv_pay_type;

        public VH(View itemView) {
            super(itemView);
            rel_item = (RelativeLayout) itemView.findViewById(R.id.rel_item);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_pay_type = (TextView) itemView.findViewById(R.id.tv_pay_type);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consume, parent, false);
        VH holder = new VH(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // The pattern groups thousands and always keeps two decimals. A price of 1234.5 becomes
        // "1,234.50" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("#,##0.00");
        String moneyStr = df.format(new Double(beanList.get(position).getPrice()));

        holder.tv_content.setText(beanList.get(position).getTitle());
        holder.tv_time.setText(beanList.get(position).getCreateTime());
        // Amounts always get a leading minus sign, for example "-1,234.50".
        holder.tv_money.setText("-" + moneyStr);

        // payType is cast to String, so a non-String value throws ClassCastException. "1" selects
        // the blue label "支付宝", "2" the green label "微信", and other values set nothing here.
        String type = (String) beanList.get(position).getPayType();
        if (type.equals("1")) {
            holder.tv_pay_type.setTextColor(Color.parseColor("#2196F3"));
            holder.tv_pay_type.setText("支付宝");
        } else if (type.equals("2")) {
            holder.tv_pay_type.setTextColor(Color.parseColor("#21F324"));
            holder.tv_pay_type.setText("微信");
        }
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }
}
