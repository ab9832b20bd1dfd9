/*
 * Shows backed-up files as an outer list with one row per map key, and each row holds a vertical
 * nested list that VPSecondAdapterForFile fills from that key's items. The constructor and
 * updateValueList copy the map's keys into keyList, and that order fixes the row positions. When
 * the static ManagerFragment.isManagerMode flag is set, each row's check icon selects or clears
 * its whole group. The fragment then refreshes its header text and every row is rebound.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.fragment.ManagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VPFirstAdapterForFile extends RecyclerView.Adapter<VPFirstAdapterForFile.VH> {
    private ManagerFragment managerFragment;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Keys in the map's iteration order; adapter position n shows keyList.get(n).
     */
    private List<String> keyList;
    //构造方法
    public VPFirstAdapterForFile(ManagerFragment managerFragment, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        this.managerFragment = managerFragment;
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }
    //更新集合
    public void updateValueList(Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vp_first_wq, parent, false);
        return new VPFirstAdapterForFile.VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // A group's check state is read from its first item, so each group list needs at least one
        // element. The toggle below keeps all items of a group equal, which lets the first stand
        // for all of them.
        if (ManagerFragment.isManagerMode) {
            holder.iv_select.setVisibility(View.VISIBLE);
            holder.tv_index.setVisibility(View.GONE);
            //如果该条目全选或者取消
            if (listMap.get(keyList.get(position)).get(0).isSelect()) {
                holder.iv_select.setImageResource(R.drawable.icon_check);
            } else {
                holder.iv_select.setImageResource(R.drawable.icon_uncheck);
            }
        } else {
            //取消管理模式的话
            holder.iv_select.setVisibility(View.GONE);
            holder.tv_index.setVisibility(View.VISIBLE);
        }
        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the first item is selected the whole group is cleared, otherwise the whole
                // group is selected; items [true, false, false] become [false, false, false] after
                // one tap.
                if (listMap.get(keyList.get(position)).get(0).isSelect()) {
                    for (int i = 0;i < listMap.get(keyList.get(position)).size();i ++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(false);
                    }
                }else{
                    for (int i = 0;i < listMap.get(keyList.get(position)).size();i ++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(true);
                    }
                }
                managerFragment.updateTopText();
                notifyDataSetChanged();
            }
        });

        // Numbers run downward: with 3 groups, position 0 shows 3 and position 2 shows 1.
        holder.tv_index.setText(String.valueOf(keyList.size() - position));
        holder.tv_time.setText(keyList.get(position));
        //如果是最后一个，不显示线
        if (position == listMap.size() - 1) {
            // keyList holds exactly the map's keys, so this is the bottom row; INVISIBLE keeps the
            // divider's space.
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // A new layout manager and child adapter are set on every bind because a recycled holder
        // may have shown another group.
        holder.rv.setLayoutManager(new LinearLayoutManager(managerFragment.getContext(), LinearLayoutManager.VERTICAL, false));
        holder.rv.setAdapter(new VPSecondAdapterForFile(managerFragment.getActivity(), listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        return keyList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RecyclerView rv;
        private LinearLayout lin;
        private TextView tv_time, tv_index;
        private ImageView iv_select;
        private View view_line;

        public VH(@NonNull View item) {
            super(item);
            rv = item.findViewById(R.id.rv);
            lin = item.findViewById(R.id.lin);
            tv_time = item.findViewById(R.id.tv_time);
            tv_index = item.findViewById(R.id.tv_index);
            iv_select = item.findViewById(R.id.iv_select);
            view_line = item.findViewById(R.id.view_line);
        }
    }
}
