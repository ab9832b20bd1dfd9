/*
 * Lists backed-up photo albums for restore in two modes, switched by mActivity.isEdit. In edit
 * mode each row shows a check box, and a tap makes that album the only selected one, storing its
 * index in mActivity.selectPosition. Otherwise each row shows a right arrow. A tap then gathers
 * the cloud files belonging to that album and opens PicRecoveryAlbumActivity for a result. isEdit
 * is read both when binding and when clicking, so after the activity flips it the rows must be
 * rebound for the icons to match.
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.pic.PicRecoveryActivity;
import com.pro.backups.activity.pic.PicRecoveryAlbumActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.PicAlbumBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumRecoveryAdapter extends RecyclerView.Adapter<AlbumRecoveryAdapter.VH> {


    private PicRecoveryActivity mActivity;
    private List<PicAlbumBean> beanList;
    /**
     * The value is forwarded unchanged as the MENU_ID extra, and the constructor always replaces
     * the initial 1.
     */
    private int  menuId =1;

    public AlbumRecoveryAdapter(PicRecoveryActivity activity, List<PicAlbumBean> list,int menuId) {
        this.mActivity = activity;
        this.beanList = list;
        this.menuId = menuId;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_recovery, parent, false);
        return new VH(view);
    }


    @Override
    public void onBindViewHolder(VH holder, final int position) {

        // Visibility is set in both branches because a recycled row may arrive from the other
        // mode.
        if (mActivity.isEdit){
            holder.iv_check.setVisibility(View.VISIBLE);
            holder.iv_right.setVisibility(View.GONE);
            if (beanList.get(position).isSelect()) {
                holder.iv_check.setImageResource(R.drawable.icon_check);
            } else {
                holder.iv_check.setImageResource(R.drawable.icon_uncheck);
            }
        }else {
            holder.iv_check.setVisibility(View.GONE);
            holder.iv_right.setVisibility(View.VISIBLE);
        }

        holder.tv_name.setText(beanList.get(position).getName() + "(" + beanList.get(position).getNum() + ")");

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is checked at tap time, so a row bound before a mode switch still
                // behaves according to the current mode.
                if (mActivity.isEdit){
                    // Only one album can be selected: every flag is cleared, then the tapped one
                    // is set, and the full rebind redraws the row that lost its mark.
                    for (int i = 0; i < beanList.size(); i++) {
                        beanList.get(i).setSelect(false);
                    }
                    beanList.get(position).setSelect(true);
                    mActivity.selectPosition = position;
                    notifyDataSetChanged();
                }else {
                    // A file belongs to the album when its path starts with the album name plus
                    // "_". For "Camera", "Camera_001.jpg" matches, but "CameraRoll_1.jpg" does
                    // not, because the underscore ends the prefix. Files with a null path are
                    // skipped.
                    List<GetUserFileBean.DataBean.RowsBean> fileList = new ArrayList<>();
                    for (int i = 0; i < mActivity.cloudFileList.size(); i++) {
                        if (mActivity.cloudFileList.get(i).getPath() != null
                                && mActivity.cloudFileList.get(i).getPath().startsWith(beanList.get(position).getName() + "_")) {
                            fileList.add(mActivity.cloudFileList.get(i));
                        }
                    }
                    Intent intent = new Intent(mActivity, PicRecoveryAlbumActivity.class);
                    intent.putExtra("MENU_ID", menuId);
                    // The list travels as a Serializable extra, so its RowsBean elements must be
                    // serializable too for the intent to be written.
                    intent.putExtra("CLOUD_LIST", (Serializable) fileList);
                    // The result comes back to PicRecoveryActivity under request code 1000.
                    mActivity.startActivityForResult(intent,1000);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel;
        private ImageView iv_check;
        private ImageView iv_right;
        private TextView tv_name;

        public VH(View itemView) {
            super(itemView);
            rel = itemView.findViewById(R.id.rel);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_right = itemView.findViewById(R.id.iv_right);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

    }


}
