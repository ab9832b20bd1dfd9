/*
 * Builds the outer list of the file backup screen. Each row is one map key, shown as its label,
 * with a nested list of that key's files drawn by FileBackupSecondAdapter. Row order is the map's
 * key iteration order, captured into keyList. The group button sets the select flag of every file
 * in the group, then calls the activity's updateTopText. Both this adapter and the nested one
 * change the same FileBean objects.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.file.FileBackupActivity;
import com.pro.backups.bean.FileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件备份 界面 一级分组
 */
public class FileBackupFirstAdapter extends RecyclerView.Adapter<FileBackupFirstAdapter.VH> {

    private FileBackupActivity mActivity;
    private Map<String, List<FileBean>> listMap;
    private List<String> keyList;

    public FileBackupFirstAdapter(FileBackupActivity activity, Map<String, List<FileBean>> map) {
        mActivity = activity;
        listMap = map;
        // keyList maps a row position to its map key. Its order is whatever the map's keySet
        // yields: insertion order for a LinkedHashMap, unspecified for a HashMap.
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }

    }


    /**
     * Rebuilds the key order from the new map. It does not redraw anything, so the caller must
     * notify the adapter afterwards.
     */
    public void updateValueList(Map<String, List<FileBean>> list) {
        this.listMap = list;
        keyList = new ArrayList<>();
        for (String key : listMap.keySet()) {
            keyList.add(key);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_backup_first , parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        holder.tv_time.setText(keyList.get(position));
        // An empty group counts as all selected, because the loop never runs. In a group of 3
        // files with one unselected, the loop stops at that file and the label becomes 选择.
        boolean isAllSelect = true;
        for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
            if (!listMap.get(keyList.get(position)).get(i).isSelect()) {
                isAllSelect = false;
                break;
            }
        }
        if (isAllSelect) {
            holder.tv_choose.setText("取消选择");
        } else {
            holder.tv_choose.setText("选择");
        }

        holder.tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button decides by its current label, not by scanning the files again.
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


        holder.rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // Each bind makes a new inner adapter over the same list held in the map, so flags set
        // there are seen here on the next bind.
        holder.rv.setAdapter(new FileBackupSecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // Equals keyList's size, since keyList holds every key of listMap.
        return listMap.size();
    }


    public static class VH extends RecyclerView.ViewHolder {
        private RecyclerView rv;
        private TextView tv_time, tv_choose;

        public VH(View itemView) {
            super(itemView);
            rv = (RecyclerView) itemView.findViewById(R.id.rv);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_choose = (TextView) itemView.findViewById(R.id.tv_choose);
        }
    }
}
