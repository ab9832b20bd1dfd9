/*
 * Lists cloud file records in groups keyed by a string. Each group row shows its key, a toggle
 * that selects or clears the whole group, and a nested vertical list built by
 * FileTypeCloudSecondAdapter. The nested adapter holds the group's own list, so both levels read
 * and write the same RowsBean select flags. Each change is followed by a call to
 * FileTypeCloudActivity's updateTopText.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.file.FileTypeCloudActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最外层适配器RecyclerView
 */
public class FileTypeCloudFirstAdapter extends RecyclerView.Adapter<FileTypeCloudFirstAdapter.VH> {
    private FileTypeCloudActivity mActivity;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Adapter positions index this list. Its order is the map's keySet iteration order, so it
     * depends on the map implementation the caller supplies.
     */
    private List<String> keyList;

    public FileTypeCloudFirstAdapter(FileTypeCloudActivity mActivity, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        this.mActivity = mActivity;
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String s : listMap.keySet()) {
            keyList.add(s);
        }
    }

    //更新数据源
    public void updateValueList(Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        // The new map and a key list rebuilt from it are stored together, which keeps keyList and
        // getItemCount in step.
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String s : listMap.keySet()) {
            keyList.add(s);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pic_backup_first, parent, false);
        return new VH(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tv_time.setText(keyList.get(position));
        //判断是否全选
        boolean select = true;
        // The loop stops at the first unselected file. With files A selected and B not, select
        // ends false and the label is 选择; an empty group keeps true.
        for (int i = 0; i < listMap.get(keyList.get(position)).size(); i++) {
            if (!listMap.get(keyList.get(position)).get(i).isSelect()) {
                select = false;
                break;
            }
        }
        if (select) {
            holder.tv_choose.setText("取消选择");
        } else {
            holder.tv_choose.setText("选择");
        }
        //点击事件
        holder.tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text decides the action. 选择 selects every file in the group and
                // switches the label, and any other text clears them all.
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

        //Linear布局的RecyclerView，其中加入其他列表
        holder.rv.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        // A new nested adapter is built for each bind, over the same list instance stored in the
        // map.
        holder.rv.setAdapter(new FileTypeCloudSecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // Counting the map equals counting keyList, since both come from one key set.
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
