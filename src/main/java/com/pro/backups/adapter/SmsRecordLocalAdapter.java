/*
 * Shows the locally saved SMS backup files for SmsRecordActivity, one row per file with a
 * count-down index, message count, time and note. The static flag
 * SmsRecordActivity.isSelectForLocal switches every row between showing its index and showing a
 * checkbox. The same flag decides whether a row tap toggles selection and calls back
 * onItemClickLocal, or opens SmsRecordDetailsActivity. The restore button either sends the user to
 * the system default-SMS chooser, or parses the backup file into the activity's recoveryBeanList
 * and recoveryBean fields and then calls recoverySms().
 */
package com.pro.backups.adapter;

import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.sms.SmsRecordActivity;
import com.pro.backups.activity.sms.SmsRecordDetailsActivity;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.utils.FileUtils;

import java.io.Serializable;
import java.util.List;

public class SmsRecordLocalAdapter extends RecyclerView.Adapter<SmsRecordLocalAdapter.CityListViewHolder> {
    /**
     * Host activity, used as the inflation context, to start other screens, and as the target of
     * the selection and restore callbacks.
     */
    private SmsRecordActivity mActivity;
    /**
     * Backing list read directly by onBindViewHolder and getItemCount, so replacing it should go
     * through updateData so the rows are redrawn.
     */
    private List<LocalFileBean> fileBeanList;
    /**
     * Passed unchanged to the details screen as the MENU_ID extra.
     */
    private int menuId;

    public SmsRecordLocalAdapter(SmsRecordActivity activity, List<LocalFileBean> fileBeanList,int menuId) {
        this.mActivity = activity;
        this.fileBeanList = fileBeanList;
        this.menuId = menuId;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then rebinds every row because the new
     * list may differ in size and order.
     */
    public void updateData(List<LocalFileBean> personBeanList) {
        this.fileBeanList = personBeanList;
        notifyDataSetChanged();
    }


    @Override
    public CityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new CityListViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_sms_record,
                parent, false));
    }

    @Override
    public void onBindViewHolder(CityListViewHolder holder, final int position) {
        // In selection mode the checkbox replaces the index, and its image reflects the bean's own
        // select flag.
        if (SmsRecordActivity.isSelectForLocal) {
            holder.iv_check.setVisibility(View.VISIBLE);
            holder.tv_index.setVisibility(View.GONE);
            if (fileBeanList.get(position).isSelect()) {
                holder.iv_check.setImageResource(R.drawable.icon_check);
            } else {
                holder.iv_check.setImageResource(R.drawable.icon_uncheck);
            }
        } else {
            holder.iv_check.setVisibility(View.GONE);
            holder.tv_index.setVisibility(View.VISIBLE);
        }
        // The index counts down: with 5 files, position 0 shows 5 and position 4 shows 1.
        holder.tv_index.setText(String.valueOf(fileBeanList.size() - position));
        holder.tv_num.setText(String.valueOf(fileBeanList.get(position).getNum()));
        holder.tv_time.setText(fileBeanList.get(position).getLastModifiedTime());

        // An empty note leaves only the prefix, which is then swapped for the placeholder. A null
        // note concatenates as "null", and the check below turns that into the placeholder too.
        String note = "备注：" + fileBeanList.get(position).getNote();
        if (note.equals("备注：")) {
            note = "备注：暂无备注";
        }
        note = note.equals("备注：null") ? "备注：暂无备注" : note;

        holder.tv_note.setText(note);
        // Hides the divider under the last row only; with 5 files that is position 4.
        if (fileBeanList.size() - 1 == position) {
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }
        // The listener captures the bind-time position and reads the bean through it when the row
        // is tapped.
        holder.rel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmsRecordActivity.isSelectForLocal) {
                    // The flag is stored on the bean, so it survives rebinding; the full redraw
                    // repaints the checkbox before the activity is told that the selection
                    // changed.
                    fileBeanList.get(position).setSelect(!(fileBeanList.get(position).isSelect()));
                    notifyDataSetChanged();
                    mActivity.onItemClickLocal();
                }else {
                    // Only files with a positive message count open the details screen; a count of
                    // zero or less shows a toast instead.
                    if(fileBeanList.get(position).getNum() > 0){
                        Intent intent = new Intent(mActivity, SmsRecordDetailsActivity.class);
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("MENU_ID", menuId);
                        // The cast means LocalFileBean must implement Serializable or this throws
                        // ClassCastException; the result comes back to the activity under request
                        // code 1000.
                        intent.putExtra("BEAN", (Serializable) fileBeanList.get(position));
                        mActivity.startActivityForResult(intent, 1000);
                    }else {
                        mActivity.showToast("无短信");
                    }

                }
            }
        });

        holder.tv_recovery.setOnClickListener(view -> {
            // Telephony.Sms.getDefaultSmsPackage exists from KitKat on, the release from which
            // only the default SMS app may write messages; older releases restore directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Log.e("herb","111");
                String myPackageName = mActivity.getPackageName();
                String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(mActivity);
                Log.e("herb","当前默认短信的包名 " + defaultPackageName);
                Log.e("herb","获取到的包名 " + myPackageName);

                // When another app is the default, this only opens the change-default request and
                // restores nothing, so the user has to tap again after switching; a null default
                // package goes straight to restore.
                if (defaultPackageName != null && !defaultPackageName.equals(myPackageName)) {
                    Log.e("herb","跳转到设置默认应用");
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    mActivity.startActivity(intent);
                }else {
                    // The old list is emptied before the field is pointed at the newly parsed one.
                    // recoverySms() reads these fields, so they must be set before it is called.
                    mActivity.recoveryBeanList.clear();
                    mActivity.recoveryBeanList = FileUtils.readExcelForSms(fileBeanList.get(position).getPath());
                    mActivity.recoveryBean = new RecoveryBean();
                    mActivity.recoveryBean.setPath(fileBeanList.get(position).getPath());
                    mActivity.recoverySms();
                }
            }else {
                Log.e("herb","222");
                // Same restore steps as the default-app branch above.
                mActivity.recoveryBeanList.clear();
                mActivity.recoveryBeanList = FileUtils.readExcelForSms(fileBeanList.get(position).getPath());
                mActivity.recoveryBean = new RecoveryBean();
                mActivity.recoveryBean.setPath(fileBeanList.get(position).getPath());
                mActivity.recoverySms();
            }

        });
    }

    @Override
    public int getItemCount() {
        return fileBeanList.size();
    }

    /**
     * Looks up each row's views once per inflated row; view is the divider under the row.
     */
    static class CityListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rel_item;
        public ImageView iv_check;
        public TextView tv_index;
        public TextView tv_time;
        public TextView tv_note;
        public TextView tv_num;
        public TextView tv_recovery;
        public View view;

        public CityListViewHolder(View itemView) {
            super(itemView);
            rel_item = itemView.findViewById(R.id.rel_item);
            iv_check = itemView.findViewById(R.id.iv_check);
            tv_index = itemView.findViewById(R.id.tv_index);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_note = itemView.findViewById(R.id.tv_note);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_recovery = itemView.findViewById(R.id.tv_recovery);
            view = itemView.findViewById(R.id.view);
        }
    }

}
