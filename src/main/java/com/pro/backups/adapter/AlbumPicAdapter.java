/*
 * Shows photo albums as a single-choice list, each row with a check mark and a "name(count)"
 * label. The check mark is drawn from each bean's select flag in the list passed to the
 * constructor. That list is held by reference, not copied. A tap clears every flag, sets the
 * tapped one, stores its index in the static PicChooseAlbumActivity.selectPosition and rebinds all
 * rows.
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
import com.pro.backups.activity.pic.PicChooseAlbumActivity;
import com.pro.backups.bean.PicAlbumBean;

import java.util.List;

public class AlbumPicAdapter extends RecyclerView.Adapter<AlbumPicAdapter.VH> {


    private PicChooseAlbumActivity mActivity;
    private List<PicAlbumBean> beanList;

    public AlbumPicAdapter(PicChooseAlbumActivity activity, List<PicAlbumBean> list) {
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

        // Both branches set the icon because row views are recycled, and a row could otherwise
        // keep the check mark of the album it showed before.
        if (beanList.get(position).isSelect()){
            holder.iv_check.setImageResource(R.drawable.icon_check);
        }else {
            holder.iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        // The label joins name and count, so an album named "Camera" with 12 items shows
        // "Camera(12)".
        holder.tv_name.setText(beanList.get(position).getName() +"("+beanList.get(position).getNum() +")");

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the tapped one leaves exactly one album
                // selected after any tap.
                for (int i = 0; i < beanList.size(); i++){
                    beanList.get(i).setSelect(false);
                }
                beanList.get(position).setSelect(true);
                // The field is static, so the index is held at class level rather than by a
                // particular activity instance.
                PicChooseAlbumActivity.selectPosition = position;
                // A full rebind is needed because the row that loses its check mark can be
                // anywhere in the list, not only at the tapped position.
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
