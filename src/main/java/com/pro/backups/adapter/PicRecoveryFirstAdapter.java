/*
 * Shows remote files grouped by map key, one row per key with the key as heading, a select-all
 * label and a nested three-column grid of that group's rows. The label writes the select flag on
 * every row bean of the group and the grid's check icons write single beans, both then calling the
 * activity's updateTopText. The grid adapter gets the very list held in the map, so selections
 * made there are seen by this adapter's all-selected check at its next bind.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.pic.PicRecoveryAlbumActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicRecoveryFirstAdapter extends RecyclerView.Adapter<PicRecoveryFirstAdapter.VH> {

    private PicRecoveryAlbumActivity mActivity;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>>listMap;
    /**
     * Keys copied in the map's iteration order; row i shows keyList[i], so the group order follows
     * the map.
     */
    private List<String> keyList;

    public PicRecoveryFirstAdapter(PicRecoveryAlbumActivity mActivity, Map<String, List<GetUserFileBean.DataBean.RowsBean>>listMap) {
        this.mActivity = mActivity;
        this.listMap = listMap;
        this.keyList =  new ArrayList<>();
        Iterator<String> iterator = listMap.keySet().iterator();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }
    }

    /**
     * Swaps in a new map and rebuilds keyList; rows reflect it only when they are next bound.
     */
    public void updateValueList(Map<String, List<GetUserFileBean.DataBean.RowsBean>>listMap) {
        this.listMap = listMap;
        this.keyList =  new ArrayList<>();
        Iterator<String> iterator = listMap.keySet().iterator();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the backup screen's group layout, which must contain rv, tv_time and tv_choose.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_first, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {

        vh.tv_time.setText(keyList.get(position));

        // True only if no bean in the group is unselected; with beans selected, unselected,
        // selected the loop stops at index 1 and the label reads "选择". An empty group counts as
        // all selected.
        boolean isSelect = true;
        for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
            if (!listMap.get(keyList.get(position)).get(i).isSelect()) {
                isSelect = false;
                break;
            }
        }

        if (isSelect) {
            vh.tv_choose.setText("取消选择");
        } else {
            vh.tv_choose.setText("选择");
        }

        vh.tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown label picks the direction: "选择" selects the whole group, the other
                // label clears it.
                if (vh.tv_choose.getText().toString().equals("选择")) {
                    vh.tv_choose.setText("取消选择");
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(true);
                    }
                } else {
                    vh.tv_choose.setText("选择");
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(false);
                    }
                }
                mActivity.updateTopText();
            }
        });

        // Vertical scrolling is off so the inner grid shows all its cells inside the outer list;
        // five files fill rows of 3 and 2.
        vh.rv.setLayoutManager(new GridLayoutManager(mActivity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A new child adapter is made on each bind, over the list object the map holds.
        vh.rv.setAdapter(new PicRecoverySecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // Matches keyList's size, since keyList is built from the same key set.
        return listMap.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private RecyclerView rv;
        private TextView tv_time;
        private TextView tv_choose;

        public VH(@NonNull View itemView) {
            super(itemView);
            rv = itemView.findViewById(R.id.rv);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_choose = itemView.findViewById(R.id.tv_choose);
        }
    }
}
