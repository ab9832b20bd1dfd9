/*
 * Shows backed-up videos grouped by map key: the outer list has a row per key, and each row embeds
 * a four-column grid built by VPSecondAdapterForVideo from that key's items. Row positions follow
 * keyList, taken from the map's key set when the adapter is built or when updateValueList runs.
 * While ManagerFragment.isManagerMode is on, a row's check icon toggles all of its items together.
 * After that the fragment updates its header text and every row is rebound.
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

public class VPFirstAdapterForVideo extends RecyclerView.Adapter<VPFirstAdapterForVideo.VH> {
    private ManagerFragment managerFragment;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Map keys in iteration order, indexed by adapter position; also the source of the row count.
     */
    private List<String> keyList;

    //构造方法
    public VPFirstAdapterForVideo(ManagerFragment managerFragment, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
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
        // Manager mode swaps the row number for the check icon. The icon follows the group's first
        // item, so each group must hold at least one item.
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
        // Rows are numbered from the count downwards: with 4 groups the top row reads 4 and the
        // last reads 1.
        holder.tv_index.setText(String.valueOf(keyList.size() - position));
        holder.tv_time.setText(keyList.get(position));
        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first item decides the direction: selected means clear all and unselected
                // means select all, so a mixed group [false, true] becomes [true, true].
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
                // Rebinds every row, not just this one, so all group icons and nested grids show
                // the change.
                notifyDataSetChanged();
            }
        });
        //如果是最后一个，不显示线
        if (position == listMap.size() - 1) {
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // The grid cannot scroll vertically by itself, which leaves scrolling to the outer list; 9
        // videos fill rows of 4, 4 and 1.
        holder.rv.setLayoutManager(new GridLayoutManager(managerFragment.getContext(), 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        holder.rv.setAdapter(new VPSecondAdapterForVideo(managerFragment.getActivity(), listMap.get(keyList.get(position))));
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
