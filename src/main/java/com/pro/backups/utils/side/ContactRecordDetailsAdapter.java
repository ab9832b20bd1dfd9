/*
 * Binds ContactBean entries to rows showing a name and a checked or unchecked icon, and toggles an
 * entry's selection when its row is tapped. The adapter writes selection straight into the beans'
 * isSelect flags, so changes are visible to anyone holding the same list. updateData replaces the
 * list and redraws every row. Each toggle ends with a call to
 * ContactRecordDetailsActivity.updateBottomText, so the activity's footer follows the current
 * selection.
 */
package com.pro.backups.utils.side;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.contact.ContactRecordDetailsActivity;
import com.pro.backups.bean.ContactBean;

import java.util.List;

public class ContactRecordDetailsAdapter extends RecyclerView.Adapter<ContactRecordDetailsAdapter.CityListViewHolder> {

    private List<ContactBean> mEntities;
    /**
     * Supplies the context for inflating rows and receives a callback after every toggle.
     */
    private ContactRecordDetailsActivity mActivity;

    public ContactRecordDetailsAdapter(ContactRecordDetailsActivity activity,List<ContactBean> entities) {
        this.mActivity = activity;
        this.mEntities = entities;
    }

    public void updateData(List<ContactBean>  entities){
        this.mEntities = entities;
        notifyDataSetChanged();
    }

    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建view实例
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_contact_backup, parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, final int position) {
        holder.tv_item_name.setText(mEntities.get(position).getName());
        // The icon is set in both cases because a reused holder would otherwise keep the image of
        // the entry it showed before.
        if(mEntities.get(position).isSelect){
            holder.iv_item_img.setImageResource(R.drawable.icon_check);
        }else{
            holder.iv_item_img.setImageResource(R.drawable.icon_uncheck);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Flips the flag of the entry at the position fixed when this row was bound.
                // notifyDataSetChanged then rebinds all rows, which also attaches fresh listeners.
                mEntities.get(position).setSelect(!mEntities.get(position).isSelect);
                notifyDataSetChanged();
                // Called only after the flag changes, so the footer reflects the new state.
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
            tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
            iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
            this.view = view;
        }
    }

}
