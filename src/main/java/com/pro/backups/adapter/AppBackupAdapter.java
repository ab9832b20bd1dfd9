/*
 * Shows installed apps to choose for backup. Each row binds the app icon, loaded through the
 * activity's PackageManager, along with its name, a check mark from the bean's select flag and a
 * cloud mark for beans flagged as backed up. Tapping a row flips its select flag and calls
 * mActivity.updateRightText(true). The adapter makes no notify call of its own after the toggle,
 * so redrawing the check mark is left to whatever rebinds the rows.
 */
package com.pro.backups.adapter;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.app.AppBackupActivity;
import com.pro.backups.bean.AppBean;

import java.util.List;

public class AppBackupAdapter extends RecyclerView.Adapter<AppBackupAdapter.VH> {


    private AppBackupActivity mActivity;
    private List<AppBean> beanList;
    /**
     * The PackageManager is fetched once in the constructor and reused for every row's icon.
     */
    private PackageManager pm;

    public AppBackupAdapter(AppBackupActivity activity, List<AppBean> list) {
        this.mActivity = activity;
        this.beanList = list;
        pm = mActivity.getPackageManager();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_backup, parent, false);
        return new VH(view);
    }


    @Override
    public void onBindViewHolder(VH holder, final int position) {


        // The icon is loaded synchronously from the ApplicationInfo on each bind, on the thread
        // that binds the row.
        holder.iv_pic.setImageDrawable(beanList.get(position).getApplicationInfo().loadIcon(pm));
        holder.tv_name.setText(beanList.get(position).getApkName());
        // Both states are set explicitly so recycled rows do not keep a stale check mark.
        if (beanList.get(position).isSelect()) {
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }
        if (beanList.get(position).isBackup()) {
            holder.iv_cloud.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not
            // the app is backed up.
            holder.iv_cloud.setVisibility(View.INVISIBLE);
        }

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select flag toggles, so a second tap deselects the app. Any number of apps
                // can be selected at once.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateRightText(true);
            }
        });

    }


    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private LinearLayout lin;
        private ImageView iv_choose;
        private ImageView iv_cloud;
        private ImageView iv_pic;
        private TextView tv_name;

        public VH(View itemView) {
            super(itemView);
            lin = itemView.findViewById(R.id.lin);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

    }


}
