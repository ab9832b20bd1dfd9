/*
 * Lists recovered document files. Each row shows a check state, the modification time, the name
 * with a readable size, the save location and an icon chosen from the path's extension. Tapping a
 * row toggles the item's select flag, stores its position in the owning activity's selectPosition
 * when it becomes selected, redraws every row and asks the activity to recount the selection. The
 * flag lives on each RecoveryBean in the list shared with the activity, so both see the same
 * state. A separate icon opens a details dialog for that item.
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
import com.pro.backups.activity.RecoveryRecordActivity;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.view.DetailsDialog;

import java.util.List;

/**
 * 恢复记录列表
 */
public class RecoveryRecordAdapter01 extends RecyclerView.Adapter<RecoveryRecordAdapter01.VH> {

    private RecoveryRecordActivity mActivity;
    private List<RecoveryBean> beanList;

    public RecoveryRecordAdapter01(RecoveryRecordActivity mActivity, List<RecoveryBean> beanList) {
        this.mActivity = mActivity;
        this.beanList = beanList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_recovery_record_01,parent,false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        if(beanList.get(position).isSelect()){
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        }else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }

        holder.tv_time.setText(beanList.get(position).getLastModifiedTime());

        // The size is stored as a string and parsed to a long before FileUtils formats it, so it
        // must hold a plain integer or parseLong throws NumberFormatException. For example, name
        // "a.doc" with size "2048" shows as a.doc followed by the converted size in brackets.
        holder.tv_name.setText(beanList.get(position).getName() + "(" + FileUtils.fileSizeConvert(Long.parseLong(beanList.get(position).getSize())) + ")");

        holder.tv_note.setText("保存位置：" + beanList.get(position).getPath());

        // The first matching suffix in this chain picks the icon. endsWith is case-sensitive, so
        // "report.PDF" falls through to the unknown icon, while "x.tar.gz" matches ".gz" and gets
        // the zip icon.
        if (beanList.get(position).getPath().endsWith(".xls") || beanList.get(position).getPath().endsWith(".xlsx")) {
            holder.iv_type.setImageResource(R.drawable.type_xls);
        } else if (beanList.get(position).getPath().endsWith(".doc") || beanList.get(position).getPath().endsWith(".docx")) {
            holder.iv_type.setImageResource(R.drawable.type_doc);
        } else if (beanList.get(position).getPath().endsWith(".ppt") || beanList.get(position).getPath().endsWith(".pptx")) {
            holder.iv_type.setImageResource(R.drawable.type_ppt);
        } else if (beanList.get(position).getPath().endsWith(".zip") || beanList.get(position).getPath().endsWith(".rar")
                || beanList.get(position).getPath().endsWith(".tar") || beanList.get(position).getPath().endsWith(".gz")
                ) {
            holder.iv_type.setImageResource(R.drawable.type_zip);
        }else if (beanList.get(position).getPath().endsWith(".txt")) {
            holder.iv_type.setImageResource(R.drawable.type_txt);
        }else if (beanList.get(position).getPath().endsWith(".pdf")) {
            holder.iv_type.setImageResource(R.drawable.type_pdf);
        }else {
            holder.iv_type.setImageResource(R.drawable.type_unknow);
        }

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles rather than sets, so a second tap on the same row deselects it.
                beanList.get(position).setSelect(!beanList.get(position).isSelect());

                // selectPosition is written only on selection, so deselecting leaves the last
                // selected position stored on the activity.
                if(beanList.get(position).isSelect()){
                    mActivity.selectPosition=position;
                }

                // Rebinds every row rather than just this one, so all check images match the flags
                // now in the list.
                notifyDataSetChanged();

                // Runs after the flag has changed, so the activity's count sees the new state.
                mActivity.countSelectNum();
            }
        });

        holder.iv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the bean itself, taken from this position in the list.
                new DetailsDialog(mActivity,R.style.DialogStyle,beanList.get(position)).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Caches every view the row binds or listens on, found once per inflated row.
     */
    public static class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rel;
        private ImageView iv_choose;
        private ImageView iv_type;
        private ImageView iv_details;
        private TextView tv_time;
        private TextView tv_name;
        private TextView tv_note;
        public VH(View itemView) {
            super(itemView);

            rel=itemView.findViewById(R.id.rel);
            iv_choose=itemView.findViewById(R.id.iv_choose);
            iv_type=itemView.findViewById(R.id.iv_type);
            iv_details=itemView.findViewById(R.id.iv_details);
            tv_time=itemView.findViewById(R.id.tv_time);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_note=itemView.findViewById(R.id.tv_note);
        }
    }
}
