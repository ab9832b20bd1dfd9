/*
 * Shows cloud app backups grouped by map key, one row per key, with the key shown as the row's
 * time label and a nested four-column grid of that group's apps. Row order follows the map's key
 * iteration order, captured in keyList at construction or in updateValueList. A group's checkbox
 * state is read from the first bean of its list. Tapping the checkbox sets every bean in the group
 * to the opposite of that first bean, then refreshes the fragment's top text and all rows.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.fragment.ManagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VPFirstAdapterForApp extends RecyclerView.Adapter<VPFirstAdapterForApp.VH> {
    private ManagerFragment managerFragment;
    /**
     * Each list must hold at least one bean, because binding and the click handler both read
     * element 0.
     */
    private Map<String, List<AppCloudBean>> listMap;
    /**
     * Snapshot of listMap's keys; position n shows the group stored under keyList.get(n).
     */
    private List<String> keyList;

    public VPFirstAdapterForApp(ManagerFragment managerFragment, Map<String, List<AppCloudBean>> listMap) {
        this.managerFragment = managerFragment;
        this.listMap = listMap;

        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    /**
     * Replaces the map and rebuilds keyList, but does not notify the RecyclerView, so the caller
     * must trigger a redraw for the change to show.
     */
    public void updateValueList(Map<String, List<AppCloudBean>> listMap) {
        this.listMap = listMap;

        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_first_wq, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        //是否为管理模式
        if (ManagerFragment.isManagerMode) {
            holder.iv_select.setVisibility(View.VISIBLE);
            holder.tv_index.setVisibility(View.GONE);
            //是否选中
            if (listMap.get(keyList.get(position)).get(0).isSelect()) {
                holder.iv_select.setImageResource(R.drawable.icon_check);
            } else {
                holder.iv_select.setImageResource(R.drawable.icon_uncheck);
            }
        } else {
            holder.iv_select.setVisibility(View.GONE);
            holder.tv_index.setVisibility(View.VISIBLE);
        }

        //item序号
        holder.tv_index.setText(String.valueOf(keyList.size() - position));
        holder.tv_time.setText(keyList.get(position));

        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AppCloudBean> list = listMap.get(keyList.get(position));
                // With three beans where only the first is selected, the tap clears all three; if
                // the first is unselected, the tap selects all three.
                if (list.get(0).isSelect()) {//当前日期已选中
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(false);
                    }
                } else {//当前日期未选中
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(true);
                    }
                }

                managerFragment.updateTopText();
                notifyDataSetChanged();
            }
        });

        // The inner grid cannot scroll vertically, so it lays out inside the row while the outer
        // list does the scrolling.
        holder.rv.setLayoutManager(new GridLayoutManager(managerFragment.getContext(), 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A new inner adapter is made on each bind so a recycled row shows the current group's
        // apps.
        holder.rv.setAdapter(new VPSecondAdapterForApp(managerFragment, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // The row count is the number of keys captured, not the number of apps.
        return keyList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RecyclerView rv;
        private LinearLayout lin;
        private TextView tv_time, tv_index;
        private ImageView iv_select;
        private View view_line;

        public VH(View itemView) {
            super(itemView);

            rv = itemView.findViewById(R.id.rv);
            lin = itemView.findViewById(R.id.lin);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_index = itemView.findViewById(R.id.tv_index);
            iv_select = itemView.findViewById(R.id.iv_select);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }
}
