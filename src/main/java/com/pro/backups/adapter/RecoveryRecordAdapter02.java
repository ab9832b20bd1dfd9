/*
 * Shows recovered media as rows of thumbnails with check marks, loading each thumbnail with Glide.
 * The owning activity's menuId decides how a row reads its item. When menuId is 7, the item's name
 * carries both a label and an image source separated by a space; otherwise the path is the image
 * source. Tapping the row opens a player with the item's path. Tapping the check icon toggles
 * selection, stores the position in the activity's selectPosition and asks the activity to
 * recount.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.activity.RecoveryRecordActivity;
import com.pro.backups.bean.RecoveryBean;

import java.util.List;

/**
 * 恢复记录列表
 */
public class RecoveryRecordAdapter02 extends RecyclerView.Adapter<RecoveryRecordAdapter02.VH> {

    private RecoveryRecordActivity mActivity;
    private List<RecoveryBean> beanList;

    public RecoveryRecordAdapter02(RecoveryRecordActivity mActivity, List<RecoveryBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_recovery_record_02,parent,false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        if(beanList.get(position).isSelect()){
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        }else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        // The install label is hidden on every row of this list.
        holder.tv_install.setVisibility(View.GONE);

        // With menuId 7 the name is split on spaces: part 0 becomes the visible label and part 1
        // goes to Glide. A name "A B C" shows A and loads B. The name must contain a space, or
        // reading part 1 throws ArrayIndexOutOfBoundsException.
        if(mActivity.menuId==7){
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(beanList.get(position).getName().split(" ")[0]);
            Glide.with(mActivity).load(beanList.get(position).getName().split(" ")[1]).into(holder.iv_pic);
        }else {
            // Other menus load the thumbnail straight from the file path and hide the name label.
            Glide.with(mActivity).load(beanList.get(position).getPath()).into(holder.iv_pic);
            holder.tv_name.setVisibility(View.GONE);
        }

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity, PlayerActivity.class);
                // The player always gets the path under the key "PATH", even for menu 7, where the
                // thumbnail came from the name.
                intent.putExtra("PATH",beanList.get(position).getPath());
                mActivity.startActivity(intent);
            }
        });

        // Selection is toggled from the check icon only, because a tap on the row itself starts
        // playback.
        holder.iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared bean's flag, so a second tap deselects the item. selectPosition
                // is set only when the item becomes selected.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());

                if(beanList.get(position).isSelect()){
                    mActivity.selectPosition=position;
                }

                // Rebinds every row so all check images match the flags in the list, and only then
                // asks the activity to recount.
                notifyDataSetChanged();

                mActivity.countSelectNum();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private LinearLayout lin;
        private ImageView iv_pic;
        private ImageView iv_choose;
        private TextView tv_name;
        private TextView tv_install;
        public VH(View itemView) {
            super(itemView);

            lin=itemView.findViewById(R.id.lin);
            iv_pic=itemView.findViewById(R.id.iv_pic);
            iv_choose=itemView.findViewById(R.id.iv_choose);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_install=itemView.findViewById(R.id.tv_install);
        }
    }
}
