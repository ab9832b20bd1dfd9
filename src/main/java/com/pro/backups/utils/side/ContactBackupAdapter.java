/*
 * Shows a list of ContactBean entries as rows with a name and a check icon, and lets the user flip
 * each entry's selection by tapping its row. Selection lives in each bean's isSelect field, so the
 * adapter changes the beans in the list it was handed. updateData swaps in a new list and redraws
 * every row. After each tap the adapter calls back into ContactBackupActivity so its bottom text
 * is refreshed from the changed beans.
 */
package com.pro.backups.utils.side;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.contact.ContactBackupActivity;
import com.pro.backups.bean.ContactBean;

import java.util.List;

public class ContactBackupAdapter extends RecyclerView.Adapter<ContactBackupAdapter.CityListViewHolder> {
    //定义集合存放数据源
    private List<ContactBean> mEntities;
    /**
     * Used both as the inflation context and as the target of the selection callback.
     */
    private ContactBackupActivity mActivity;

    public ContactBackupAdapter(ContactBackupActivity activity,List<ContactBean> entities) {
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
        // Both branches set an icon because holders are reused, so a recycled row must not keep
        // the previous entry's image.
        if(mEntities.get(position).isSelect){
            holder.iv_item_img.setImageResource(R.drawable.icon_check);
        }else{
            holder.iv_item_img.setImageResource(R.drawable.icon_uncheck);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. The full notifyDataSetChanged rebinds
                // every row, so each listener is replaced with one holding a current position.
                mEntities.get(position).setSelect(!mEntities.get(position).isSelect);
                notifyDataSetChanged();
                // Runs after the flag is flipped, so the activity sees the new selection state.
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
