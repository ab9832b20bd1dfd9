/*
 * Shows files grouped under string keys as an outer list. Each group row has its key as a title, a
 * select-all toggle and a nested vertical list built by FileRecoverySecondAdapter. The nested
 * adapter gets the group's own list from the map, so the toggle and single-row taps change the
 * same RowsBean select flags. Every selection change ends with a call to the activity's
 * updateTopText.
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
import com.pro.backups.activity.file.FileRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最外层适配器RecyclerView
 */
public class FileRecoveryFirstAdapter extends RecyclerView.Adapter<FileRecoveryFirstAdapter.VH> {
    private FileRecoveryActivity mActivity;
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Positions map to groups through this list, which is filled in the map's key iteration order:
     * a LinkedHashMap keeps insertion order, while a HashMap gives no fixed order.
     */
    private List<String> keyList;

    public FileRecoveryFirstAdapter(FileRecoveryActivity mActivity, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        this.mActivity = mActivity;
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String s : listMap.keySet()) {
            keyList.add(s);
        }
    }

    //更新数据源
    public void updateValueList(Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        // Only the fields change here. The key list is rebuilt from the new map so that keyList
        // and getItemCount keep the same size.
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
        // The group counts as fully selected until the first unselected file. An empty group keeps
        // true and so shows 取消选择.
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
                // The shown label holds the state. 选择 means not every file is selected, so this
                // branch selects them all and the else branch clears them all.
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
        // The nested adapter receives the stored list object, not a copy, so its row toggles are
        // read by the select-all check on the next bind.
        holder.rv.setAdapter(new FileRecoverySecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // This matches keyList's size because both come from the same key set.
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
