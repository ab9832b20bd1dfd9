/*
 * Shows one tile for each FileTypeBean, with its icon, name and count. Tapping a tile with a
 * positive count opens a list of files of that type. isFromLocal chooses between the local and
 * cloud list activities. Both get the tile's name and the menu id as extras and are started for a
 * result with request code 1001, which the launching activity receives in onActivityResult.
 */
package com.pro.backups.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.file.FileTypeCloudActivity;
import com.pro.backups.activity.file.FileTypeLocalActivity;
import com.pro.backups.bean.FileTypeBean;

import java.util.List;

/**
 * 文件类型首页内容的适配器
 */
public class FileTopAdapter extends RecyclerView.Adapter<FileTopAdapter.VH> {
    private Activity mActivity;
    private List<FileTypeBean> beanList;
    /**
     * This is set once in the constructor, so every tile in one adapter opens the same kind of
     * list.
     */
    private boolean isFromLocal;
    /**
     * This is passed through unchanged as the MENU_ID extra.
     */
    private int menuId;

    public FileTopAdapter(Activity mActivity, List<FileTypeBean> beanList, boolean isFromLocal, int menuId) {
        this.mActivity = mActivity;
        this.beanList = beanList;
        this.isFromLocal = isFromLocal;
        this.menuId = menuId;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_top, parent, false);
        return new VH(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.iv_type.setImageResource(beanList.get(position).getTypeIconId());
        holder.tv_name.setText(beanList.get(position).getName());
        // The count is turned into a String first. TextView.setText with a bare int would treat it
        // as a string resource id.
        holder.tv_num.setText(String.valueOf(beanList.get(position).getNum()));
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of zero or less makes the tap do nothing, so empty types never open a
                // list.
                if (beanList.get(position).getNum() > 0) {
                    if (isFromLocal) {
                        // Both branches send identical extras and request code; only the target
                        // activity class differs.
                        Intent intent = new Intent(mActivity, FileTypeLocalActivity.class);
                        intent.putExtra("TYPE_NAME", beanList.get(position).getName());
                        intent.putExtra("MENU_ID", menuId);
                        mActivity.startActivityForResult(intent, 1001);
                    } else {
                        Intent intent = new Intent(mActivity, FileTypeCloudActivity.class);
                        intent.putExtra("TYPE_NAME", beanList.get(position).getName());
                        intent.putExtra("MENU_ID", menuId);
                        mActivity.startActivityForResult(intent, 1001);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private ImageView iv_type;
        private TextView tv_name,
                tv_num;

        public VH(@NonNull View itemView) {
            super(itemView);
            lin = itemView.findViewById(R.id.lin);
            iv_type = itemView.findViewById(R.id.iv_type);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }
}
