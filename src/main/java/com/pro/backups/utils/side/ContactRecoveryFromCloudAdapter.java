/*
 * Presents ContactBean entries as selectable rows, each with a name and a check icon, for
 * ContactRecoveryFromCloudActivity. A tap on a row inverts that bean's isSelect flag in the shared
 * list, redraws the whole list and then asks the activity to update its bottom text. The icon
 * shown for every row is derived only from isSelect at bind time. updateData swaps the backing
 * list and triggers a full redraw, so callers replace the data rather than edit rows one by one.
 */
package com.pro.backups.utils.side;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.contact.ContactRecoveryFromCloudActivity;
import com.pro.backups.bean.ContactBean;

import java.util.List;

public class ContactRecoveryFromCloudAdapter extends RecyclerView.Adapter<ContactRecoveryFromCloudAdapter.CityListViewHolder> {
    //定义集合存放数据源
    private List<ContactBean> mEntities;
    /**
     * Gives the inflater its context and is notified after each selection change.
     */
    private ContactRecoveryFromCloudActivity mActivity;

    public ContactRecoveryFromCloudAdapter(ContactRecoveryFromCloudActivity activity, List<ContactBean> entities) {
        this.mActivity = activity;
        this.mEntities = entities;
    }

    public void updateData(List<ContactBean>  entities){
        this.mEntities = entities;
        notifyDataSetChanged();
    }

    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建view实例，并传递到内部类ViewHolder中
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_contact_backup, parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, final int position) {
        //将数据源的数据传递到子项里相应的控件中显示：
        holder.tv_item_name.setText(mEntities.get(position).getName());
        // Sets an icon on both paths so a recycled holder never shows the state of the entry it
        // displayed earlier.
        if(mEntities.get(position).isSelect){
            holder.iv_item_img.setImageResource(R.drawable.icon_check);
        }else{
            holder.iv_item_img.setImageResource(R.drawable.icon_uncheck);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time. Because notifyDataSetChanged
                // rebinds all visible rows, each listener is rebuilt with an up-to-date position.
                mEntities.get(position).setSelect(!mEntities.get(position).isSelect);
                notifyDataSetChanged();
                // Runs after the flag is flipped and the list is redrawn, so the activity reads
                // the updated selection.
                mActivity.updateBottomText();
            }
        });
    }

    //返回整个数据个数
    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    //自定义ViewHolder继承RecyclerView.ViewHolder类
    static class CityListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_item_name;
        public ImageView iv_item_img;
        public View view;

        public CityListViewHolder(View view) {
            super(view);
            //findViewById找到子项中相应的控件id
            tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
            iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
            this.view = view;
        }
    }

}
