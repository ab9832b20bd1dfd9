/*
 * Shows cloud audio backups grouped by map key, one row per key, with the key as the row's time
 * label and a nested vertical list of that group's rows. Row order follows the map's key iteration
 * order, captured in keyList at construction or in updateValueList. A group's checkbox state comes
 * from its first bean. Tapping the checkbox sets every bean in the group to the opposite of that
 * first bean, then refreshes the fragment's top text and redraws all rows.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.fragment.ManagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VPFirstAdapterForAudio extends RecyclerView.Adapter<VPFirstAdapterForAudio.VH> {
    private ManagerFragment managerFragment;
    /**
     * Each list must be non-empty, since binding and clicks read element 0.
     */
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Snapshot of listMap's keys; a row's position indexes into it.
     */
    private List<String> keyList;

    public VPFirstAdapterForAudio(ManagerFragment managerFragment, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        this.managerFragment = managerFragment;
        this.listMap = listMap;

        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    /**
     * Rebuilds keyList from the new map but sends no notify; the caller must redraw for the new
     * groups to show.
     */
    public void updateValueList(Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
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
                List<GetUserFileBean.DataBean.RowsBean> list = listMap.get(keyList.get(position));
                // Example: with first bean unselected and two others selected, the tap selects all
                // three; with the first selected, it clears all.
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

        // Unlike the app grid, this inner list keeps the default scrolling and uses one column.
        holder.rv.setLayoutManager(new LinearLayoutManager(managerFragment.getContext(), RecyclerView.VERTICAL, false));
        // The inner adapter gets the activity rather than the fragment, and a new one is set on
        // each bind so recycled rows show the current group.
        holder.rv.setAdapter(new VPSecondAdapterForAudio(managerFragment.getActivity(), listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // One row per captured key, independent of how many recordings each group holds.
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
