/*
 * Draws one row per date for a page of backup items: the date, a header icon that selects or
 * clears every item of that date, a divider, and a nested list of that date's items. Keys are
 * copied from the map into keyList in iteration order, and a row's position indexes that list and
 * then the map. A header click changes the beans' selection flags, asks the activity to update its
 * top text, and rebinds every row. Pages of type 0 and 1 show their items in a three-column grid;
 * other types use a vertical list.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.tencent.TenCentBackupActivity;
import com.pro.backups.bean.WeChatQQBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPagerForWqFirstAdapter extends RecyclerView.Adapter<ViewPagerForWqFirstAdapter.VH> {

    private TenCentBackupActivity mActivity;
    private Map<String, List<WeChatQQBean>> listMap;
    /**
     * Snapshot of listMap's keys; row i shows the i-th key, so it must stay in step with the map.
     */
    private List<String> keyList;
    /**
     * Page index from the pager; it picks grid or list layout for the nested items and is passed
     * on to them.
     */
    private int currType;

    public ViewPagerForWqFirstAdapter(TenCentBackupActivity activity, Map<String, List<WeChatQQBean>> map, int type) {
        mActivity = activity;
        currType = type;
        listMap = map;
        Log.e("herb", "当前类型>" + type + ">当前长度>" + map.size());
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    /**
     * Replaces the map and rebuilds the key snapshot without notifying; the caller has to notify
     * the adapter for rows to redraw.
     */
    public void updateValueList(Map<String, List<WeChatQQBean>> map) {
        listMap = map;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager_for_wq_first, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tv_time.setText(keyList.get(position));
        // An empty date list counts as fully selected, because the loop never runs to clear the
        // flag.
        boolean isAllSelect = true;
        for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
            if (!listMap.get(keyList.get(position)).get(i).isSelect()) {
                isAllSelect = false;
                break;
            }
        }

        if (isAllSelect) {
            holder.iv_select.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_select.setImageResource(R.drawable.icon_uncheck);
        }

        // Only the last row hides its divider.
        if (position == listMap.size() - 1) {
            holder.view_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed at click time, since flags can change after this row was bound.
                boolean isAllSelect = true;
                for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                    if (!listMap.get(keyList.get(position)).get(i).isSelect()) {
                        isAllSelect = false;
                        break;
                    }
                }

                if (isAllSelect) {
                    holder.iv_select.setImageResource(R.drawable.icon_check);
                } else {
                    holder.iv_select.setImageResource(R.drawable.icon_uncheck);
                }

                // Flips the whole date. If all items are selected, all are cleared; otherwise all
                // are selected, so 2 of 3 selected becomes 3 of 3.
                if (isAllSelect) {
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(false);
                    }
                } else {
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(true);
                    }
                }

                // The activity updates its top text from the new flags, then every row rebinds so
                // icons and nested lists match them.
                mActivity.updateTopText();
                notifyDataSetChanged();
            }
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

            // Each bind builds a new nested adapter on this date's own list, so its items share
            // selection flags with the header.
            ViewPagerForWqSecondAdapterGridView secondAdapterGridView = new ViewPagerForWqSecondAdapterGridView(mActivity, listMap.get(keyList.get(position)), currType);
            holder.rv.setAdapter(secondAdapterGridView);
        } else {
            holder.rv.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

            ViewPagerForWqSecondAdapterListView secondAdapterListView = new ViewPagerForWqSecondAdapterListView(mActivity, listMap.get(keyList.get(position)), currType);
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
        private ImageView iv_select;
        private RecyclerView rv;
        private View view_line;

        public VH(@NonNull View itemView) {
            super(itemView);

            rv = itemView.findViewById(R.id.rv);
            lin = itemView.findViewById(R.id.lin);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_select = itemView.findViewById(R.id.iv_select);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }

}
