/*
 * Builds the home menu from the static Configs.menuList, one row per entry with an icon, a model
 * name and a remark. A tap hands the row position back to the fragment's judgment method. The row
 * count and the row content both read that shared list, so changes to it appear only when rows are
 * rebound.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.fragment.MainFragment;
import com.pro.backups.utils.Configs;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.VH> {

    private MainFragment mMainFragment;

    public MainAdapter(MainFragment mMainFragment) {
        this.mMainFragment = mMainFragment;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        // Menu ids are 1-based. An item with id 1 takes imageIds[0] and id 3 takes imageIds[2]; an
        // id of 0 or above the array length throws.
        vh.iv_icon.setImageResource(MainFragment.imageIds[Configs.menuList.get(position).getId() - 1]);
        vh.tv_name.setText(Configs.menuList.get(position).getModel());
        vh.tv_details.setText(Configs.menuList.get(position).getRemark());
        vh.lin_item.setOnClickListener(view -> {
            // Passes the position captured at bind time, not the item's id.
            mMainFragment.judgment(position);
        });
    }

    @Override
    public int getItemCount() {
        return Configs.menuList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private LinearLayout lin_item;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_details;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.lin_item = itemView.findViewById(R.id.lin_item);
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_details = itemView.findViewById(R.id.tv_details);
        }
    }
}
