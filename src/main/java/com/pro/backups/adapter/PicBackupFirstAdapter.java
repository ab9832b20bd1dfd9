/*
 * Shows local pictures grouped by map key, one row per key with the key as heading, a select-all
 * label and a nested three-column grid of that group. The label writes every bean in the group and
 * the grid's check icons write single beans, both then calling the activity's updateTopText. Both
 * adapters work on the same list objects from the map, so each sees the other's changes at its
 * next bind.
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
import com.pro.backups.activity.pic.PicBackupActivity;
import com.pro.backups.bean.PicBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicBackupFirstAdapter extends RecyclerView.Adapter<PicBackupFirstAdapter.VH> {

    private PicBackupActivity mActivity;
    private Map<String, List<PicBean>>listMap;
    /**
     * Keys copied in the map's iteration order; row i shows keyList[i], so the group order is
     * whatever order the map iterates in.
     */
    private List<String> keyList;

    public PicBackupFirstAdapter(PicBackupActivity mActivity, Map<String, List<PicBean>>listMap) {
        this.mActivity = mActivity;
        this.listMap = listMap;
        this.keyList =  new ArrayList<>();
        Iterator<String> iterator = listMap.keySet().iterator();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }
    }

    /**
     * Replaces the map and rebuilds keyList from it; rows show the new data when they are next
     * bound.
     */
    public void updateValueList(Map<String, List<PicBean>>listMap) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_first, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {

        vh.tv_time.setText(keyList.get(position));

        // Starts true and drops to false at the first unselected bean. With three beans where the
        // second is unselected, the loop stops at index 1 and the label reads "选择". An empty group
        // stays true.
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
                // The label the row currently shows decides the direction, rather than a fresh
                // scan of the beans.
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

        // Vertical scrolling is off, so the inner grid lays out every cell and the outer list does
        // the scrolling; seven pictures fill rows of 3, 3 and 1.
        vh.rv.setLayoutManager(new GridLayoutManager(mActivity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A new child adapter is built on each bind, over the same list the map holds.
        vh.rv.setAdapter(new PicBackupSecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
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
