/*
 * Drives the outer list of the video backup screen. Each map key becomes a section header, and
 * that key's video list fills a nested three-column grid backed by VideoBackupSecondAdapter. A
 * label on each section toggles the select flag of every video in it, and both this label and the
 * per-item checkbox in the inner adapter report changes through VideoBackupActivity.updateTopText.
 * The beans are shared by reference between the map and both adapters.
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
import com.pro.backups.activity.video.VideoBackupActivity;
import com.pro.backups.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoBackupFirstAdapter extends RecyclerView.Adapter<VideoBackupFirstAdapter.VH> {

    private VideoBackupActivity mActivity;
    private Map<String, List<VideoBean>> listMap;
    /**
     * Holds the map's keys in the map's iteration order. Position n in the outer list is
     * keyList.get(n), so section order depends on the map type the caller passes.
     */
    private List<String> keyList;

    public VideoBackupFirstAdapter(VideoBackupActivity activity, Map<String, List<VideoBean>> listMap) {
        this.mActivity = activity;
        this.listMap = listMap;

        keyList = new ArrayList<>();
        Set<String> keys = listMap.keySet();
        for (String s : keys) {
            keyList.add(s);
        }
    }

    /**
     * Rebuilds keyList from the new map the same way the constructor does; it only swaps the data
     * and makes no notify call.
     */
    public void updateValueList(Map<String, List<VideoBean>> listMap) {
        this.listMap = listMap;
        keyList = new ArrayList<>();
        Set<String> keys = listMap.keySet();
        for (String s : keys) {
            keyList.add(s);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_first, parent, false);
        VH holder = new VH(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tv_time.setText(keyList.get(position));

        // Starts true and clears on any unselected video, so the label shows the cancel text when
        // every video is selected, and also when a section is empty. With three videos of which
        // two are selected, flag ends false and the label reads the plain select text.
        boolean flag = true;
        for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
            if (!listMap.get(keyList.get(position)).get(i).isSelect())
                flag = false;
        }
        if (flag) {
            holder.tv_choose.setText("取消选择");
        } else {
            holder.tv_choose.setText("选择");
        }

        holder.tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label text, not the beans, decides the direction: the select text
                // marks every video selected, and the other text clears them all.
                if (holder.tv_choose.getText().toString().equals("选择")) {
                    holder.tv_choose.setText("取消选择");
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(true);
                    }
                } else {
                    holder.tv_choose.setText("选择");
                    for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
                        listMap.get(keyList.get(position)).get(i).setSelect(false);
                    }
                }
                mActivity.updateTopText();
            }
        });

        // The inner grid refuses vertical scrolling, so vertical scrolling is left to the outer
        // RecyclerView.
        holder.rv.setLayoutManager(new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A fresh inner adapter is built on every bind over the section's own list object, so
        // select flags it changes land in this map.
        holder.rv.setAdapter(new VideoBackupSecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        return listMap.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RecyclerView rv;
        private TextView tv_time, tv_choose;


        public VH(@NonNull View itemView) {
            super(itemView);

            rv = itemView.findViewById(R.id.rv);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_choose = itemView.findViewById(R.id.tv_choose);
        }
    }
}
