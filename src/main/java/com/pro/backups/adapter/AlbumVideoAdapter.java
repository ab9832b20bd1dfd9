/*
 * Shows video albums as a single-choice list, with each row's check mark drawn from the bean's
 * select flag and a "name(count)" label. It shares the item_album row layout. A tap clears the
 * select flag on every bean in the shared list, sets it on the tapped album, records that index in
 * the static VideoChooseAlbumActivity.selectPosition and rebinds everything.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.video.VideoChooseAlbumActivity;
import com.pro.backups.bean.PicAlbumBean;

import java.util.List;

public class AlbumVideoAdapter extends RecyclerView.Adapter<AlbumVideoAdapter.VH> {


    private VideoChooseAlbumActivity mActivity;
    private List<PicAlbumBean> beanList;

    public AlbumVideoAdapter(VideoChooseAlbumActivity activity, List<PicAlbumBean> list) {
        this.mActivity = activity;
        this.beanList = list;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new VH(view);
    }


    @Override
    public void onBindViewHolder(VH holder, final int position) {

        // Setting the icon in both branches keeps a recycled row from showing the check state of
        // an earlier album.
        if (beanList.get(position).isSelect()) {
            holder.iv_check.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        // For example, a name of "Movies" and a count of 3 gives the label "Movies(3)".
        holder.tv_name.setText(beanList.get(position).getName() + "(" + beanList.get(position).getNum() + ")");

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is reset first so that, after the tap, only this album is marked.
                for (int i = 0; i < beanList.size(); i++) {
                    beanList.get(i).setSelect(false);
                }
                beanList.get(position).setSelect(true);
                // The static field lets the index be read through the class without a reference to
                // this adapter.
                VideoChooseAlbumActivity.selectPosition = position;
                // The whole list is rebound because the previously checked row must be redrawn
                // unchecked, and its position is not tracked here.
                notifyDataSetChanged();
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
        private TextView tv_name;

        public VH(View itemView) {
            super(itemView);
            rel = itemView.findViewById(R.id.rel);
            iv_check = itemView.findViewById(R.id.iv_check);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

    }


}
