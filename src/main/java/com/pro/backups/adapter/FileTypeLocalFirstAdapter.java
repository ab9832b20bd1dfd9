/*
 * Lists local FileBean items in groups keyed by a string. Each group row shows its key, a
 * select-all or clear-all toggle and a nested vertical list built by FileTypeLocalSecondAdapter.
 * The nested adapter gets the group's list object from the map, so toggles at either level change
 * the same FileBean select flags. The group toggle calls FileTypeLocalActivity.updateTopText after
 * each change.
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
import com.pro.backups.activity.file.FileTypeLocalActivity;
import com.pro.backups.bean.FileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最外层适配器RecyclerView
 */
public class FileTypeLocalFirstAdapter extends RecyclerView.Adapter<FileTypeLocalFirstAdapter.VH> {
    private FileTypeLocalActivity mActivity;
    private Map<String, List<FileBean>> listMap;
    /**
     * Each adapter position is an index into this list. It is filled in the map's keySet order,
     * which a LinkedHashMap keeps stable and a HashMap does not.
     */
    private List<String> keyList;

    public FileTypeLocalFirstAdapter(FileTypeLocalActivity mActivity, Map<String, List<FileBean>> listMap) {
        this.mActivity = mActivity;
        this.listMap = listMap;
        keyList = new ArrayList<>();
        for (String s : listMap.keySet()) {
            keyList.add(s);
        }
    }

    //更新数据源
    public void updateValueList(Map<String, List<FileBean>> listMap) {
        // The map and its key list are replaced together, so positions, titles and getItemCount
        // all refer to the new groups.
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
        // select stays true only if no FileBean in the group is unselected. For an empty group it
        // stays true and the label shows 取消选择.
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
                // The label's current text is the only state read. 选择 leads to selecting every
                // file in the group; any other text clears them.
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
        // The nested adapter gets the map's own list for this key, not a copy, so flags it changes
        // are seen by the check above.
        holder.rv.setAdapter(new FileTypeLocalSecondAdapter(mActivity, listMap.get(keyList.get(position))));
    }

    @Override
    public int getItemCount() {
        // This equals keyList's size, since both are built from the same map's keys.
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
