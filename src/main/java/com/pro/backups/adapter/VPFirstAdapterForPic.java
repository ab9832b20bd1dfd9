/*
 * Shows backed-up pictures as an outer list with one row per map key, and each row holds a
 * four-column grid that VPSecondAdapterForPic fills from that key's items. keyList is rebuilt from
 * the map's keys in the constructor and in updateValueList, and it fixes the row order. When the
 * static ManagerFragment.isManagerMode flag is set, each row's check icon selects or clears its
 * whole group. The fragment then refreshes its header text and all rows are rebound.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.fragment.ManagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VPFirstAdapterForPic extends RecyclerView.Adapter<VPFirstAdapterForPic.VH> {
    private ManagerFragment managerFragment;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Positional index into listMap; getItemCount and every lookup by position go through it.
     */
    private List<String> keyList;

    //构造方法
    public VPFirstAdapterForPic(ManagerFragment managerFragment, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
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
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Each group's icon reflects only its first item, so every group list must be non-empty.
        // The toggle keeps all items of a group in the same state.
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
        // Counts down from the top: 5 groups show 5, 4, 3, 2, 1.
        holder.tv_index.setText(String.valueOf(keyList.size() - position));
        holder.tv_time.setText(keyList.get(position));
        holder.iv_select.setOnClickListener(v -> {
            // One tap clears a group whose first item is selected and selects every item
            // otherwise. notifyDataSetChanged then redraws the icons of all rows.
            if (listMap.get(keyList.get(position)).get(0).isSelect()) {
                for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                    listMap.get(keyList.get(position)).get(i).setSelect(false);
                }
            } else {
                for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                    listMap.get(keyList.get(position)).get(i).setSelect(true);
                }
            }
            managerFragment.updateTopText();
            notifyDataSetChanged();
        });
        //如果是最后一个，不显示线
        if (position == listMap.size() - 1) {
            // Only the bottom row hides its divider, and INVISIBLE keeps its space.
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // Vertical scrolling is turned off so the grid does not scroll on its own, which leaves
        // scrolling to the outer list; 10 pictures fill rows of 4, 4 and 2.
        holder.rv.setLayoutManager(new GridLayoutManager(managerFragment.getContext(), 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        holder.rv.setAdapter(new VPSecondAdapterForPic(managerFragment.getActivity(), listMap.get(keyList.get(position))));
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
