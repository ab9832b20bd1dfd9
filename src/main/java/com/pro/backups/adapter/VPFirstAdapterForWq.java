/*
 * Shows one group of backed-up items per map key as an outer list, and each row holds a vertical
 * nested list from VPSecondAdapterForWq. keyList is rebuilt from the map's keys by the constructor
 * and by updateValueList, and it fixes the row order. With the static
 * ManagerFragment.isManagerMode flag set, a row's check icon selects or clears all items of its
 * group. It then tells the fragment to refresh its header text and rebinds every row. The
 * constructor and each bind also write diagnostic lines to the error log under
 * ManagerFragment.TAG.
 */
package com.pro.backups.adapter;

import android.util.Log;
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

public class VPFirstAdapterForWq extends RecyclerView.Adapter<VPFirstAdapterForWq.VH> {
    private ManagerFragment managerFragment;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Snapshot of the map's keys; getItemCount and every positional lookup go through it.
     */
    private List<String> keyList;
    //构造方法
    public VPFirstAdapterForWq(ManagerFragment managerFragment, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        this.managerFragment = managerFragment;
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
        // Logs the number of groups at construction.
        Log.e(ManagerFragment.TAG,"微信/QQ列表长度>"+keyList.size());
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
        // The icon reflects the group's first item, so no group list may be empty. Toggling keeps
        // a whole group in one state.
        if (ManagerFragment.isManagerMode){
            holder.iv_select.setVisibility(View.VISIBLE);
            holder.tv_index.setVisibility(View.GONE);
            //如果该条目全选或者取消
            if (listMap.get(keyList.get(position)).get(0).isSelect()){
                holder.iv_select.setImageResource(R.drawable.icon_check);
            }else{
                holder.iv_select.setImageResource(R.drawable.icon_uncheck);
            }
        }else{
            //取消管理模式的话
            holder.iv_select.setVisibility(View.GONE);
            holder.tv_index.setVisibility(View.VISIBLE);
        }

        // Numbers run downward: 2 groups show 2 and then 1.
        holder.tv_index.setText(String.valueOf(keyList.size() - position));
        holder.tv_time.setText(keyList.get(position));
        //如果是最后一个，不显示线
        if (position == listMap.size() - 1) {
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected first item clears the group, otherwise the group is selected: [true,
                // true] becomes [false, false] and [false, true] becomes [true, true].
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
                // Refreshes all rows after the fragment has updated its header, so each group's
                // icon matches the new state.
                notifyDataSetChanged();
            }
        });
        // The layout manager and child adapter are replaced on every bind, so a recycled row never
        // keeps another group's items.
        holder.rv.setLayoutManager(new LinearLayoutManager(managerFragment.getContext(), LinearLayoutManager.VERTICAL, false));
        Log.e(ManagerFragment.TAG,"二级列表长度>"+String.valueOf(listMap.get(keyList.get(position))));
        holder.rv.setAdapter(new VPSecondAdapterForWq(managerFragment.getActivity(), listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        return keyList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RecyclerView rv;
        private LinearLayout lin;
        private TextView tv_time,tv_index;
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
