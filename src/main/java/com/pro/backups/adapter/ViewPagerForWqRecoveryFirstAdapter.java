/*
 * Draws one row per date for a page of restorable files: the date, a text toggle that selects or
 * clears every row of that date, and a nested list of that date's rows. Map keys are copied into
 * keyList in iteration order, and a row's position indexes that list and then the map. A toggle
 * click changes the rows' selection flags, asks the activity to update its top text, and rebinds
 * every row. Pages of type 0 and 1 use a three-column grid; other types use a vertical list.
 */
package com.pro.backups.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.tencent.TenCentRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPagerForWqRecoveryFirstAdapter extends RecyclerView.Adapter<ViewPagerForWqRecoveryFirstAdapter.VH> {

    private TenCentRecoveryActivity mActivity;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Snapshot of listMap's keys; row i shows the i-th key, so it must stay in step with the map.
     */
    private List<String> keyList;
    /**
     * Page index from the pager; it picks grid or list layout and is passed on to the nested
     * adapters.
     */
    private int currType;

    public ViewPagerForWqRecoveryFirstAdapter(TenCentRecoveryActivity activity, Map<String, List<GetUserFileBean.DataBean.RowsBean>> map, int type) {
        mActivity = activity;
        currType = type;
        listMap = map;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
        Log.e("herb", "当前类型>" + type + ">当前一级长度>" + map.size());
        Log.e("herb", "当前类型>" + type + ">当前二级长度>" + keyList.size());
    }

    /**
     * Replaces the map and rebuilds the key snapshot without notifying; the caller has to notify
     * the adapter for rows to redraw.
     */
    public void updateValueList(Map<String, List<GetUserFileBean.DataBean.RowsBean>> map) {
        listMap = map;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
        Log.e("herb", "当前类型>" + currType + ">当前一级长度>" + map.size());
        Log.e("herb", "当前类型>" + currType + ">当前二级长度>" + keyList.size());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_first, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tv_time.setText(keyList.get(position));
        // An empty date list counts as fully selected, because the loop never runs to clear the
        // flag, so its label reads "取消全选".
        boolean isAllSelect = true;
        for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
            if (!listMap.get(keyList.get(position)).get(i).isSelect()) {
                isAllSelect = false;
                break;
            }
        }
        // For example, 3 rows with 2 selected show "全选"; one click selects all 3.
        holder.tv_choose.setText(isAllSelect ? "取消全选" : "全选");

        holder.lin.setOnClickListener(view -> {
            // The toggle reads the label text, which onBind sets from the item flags. "全选" selects
            // every row of the date and relabels. Any other text clears them all and sets the label
            // back to "全选".
            if (holder.tv_choose.getText().toString().equals("全选")) {
                for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                    listMap.get(keyList.get(position)).get(i).setSelect(true);
                }
                holder.tv_choose.setText("取消全选");
            } else {
                for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                    listMap.get(keyList.get(position)).get(i).setSelect(false);
                }
                holder.tv_choose.setText("全选");
            }

            // The activity updates its top text from the new flags, then every row rebinds, which
            // resets each label from the flags.
            mActivity.updateTopText();
            notifyDataSetChanged();
        });

        //停止滑动，避免RecyclerView嵌套RecyclerView错乱
        if (currType == 0 || currType == 1) {
            // Vertical scrolling of the nested grid is turned off, leaving scrolling to the outer
            // list.
            holder.rv.setLayoutManager(new GridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            // Each bind builds a new nested adapter on this date's own list, so its rows share
            // selection flags with the toggle.
            ViewPagerForWqRecoverySecondAdapterGridView secondAdapterGridView = new ViewPagerForWqRecoverySecondAdapterGridView(mActivity, listMap.get(keyList.get(position)), currType);
            holder.rv.setAdapter(secondAdapterGridView);
        } else {
            holder.rv.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

            ViewPagerForWqRecoverySecondAdapterListView secondAdapterListView = new ViewPagerForWqRecoverySecondAdapterListView(mActivity, listMap.get(keyList.get(position)), currType);
            holder.rv.setAdapter(secondAdapterListView);
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the map size, which matches keyList as long as the map is only swapped
        // through updateValueList.
        return listMap.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private TextView tv_time;
        private LinearLayout lin;
        private TextView tv_choose;
        private RecyclerView rv;

        public VH(@NonNull View itemView) {
            super(itemView);

            rv = itemView.findViewById(R.id.rv);
            lin = itemView.findViewById(R.id.lin);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_choose = itemView.findViewById(R.id.tv_choose);
        }
    }

}
