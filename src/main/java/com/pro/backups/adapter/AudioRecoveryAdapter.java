/*
 * Lists audio files held in the user's cloud storage for restore, reusing the item_audio_backup
 * row layout. Each row shows the decoded file name, the creation time and a check mark from the
 * bean's select flag, and the cloud mark is hidden. Tapping anywhere on the row flips selection
 * and calls mActivity.updateTopText(). No notify call follows, so the check mark changes on the
 * next rebind.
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
import com.pro.backups.activity.audio.AudioRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AudioRecoveryAdapter extends RecyclerView.Adapter<AudioRecoveryAdapter.VH> {


    private AudioRecoveryActivity mActivity;
    private List<GetUserFileBean.DataBean.RowsBean> beanList;

    public AudioRecoveryAdapter(AudioRecoveryActivity activity, List<GetUserFileBean.DataBean.RowsBean> list) {
        this.mActivity = activity;
        this.beanList = list;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_backup, parent, false);
        return new VH(view);
    }


    @Override
    public void onBindViewHolder(VH holder, final int position) {

        if (beanList.get(position).isSelect()) {
            holder.iv_choose.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_choose.setImageResource(R.drawable.icon_uncheck);
        }
        // The cloud mark is hidden on every row, whatever the bean holds.
        holder.iv_cloud.setVisibility(View.INVISIBLE);

        try {
            // File names are percent-encoded, so "my%20song.mp3" shows as "my song.mp3".
            // URLDecoder also turns "+" into a space. UTF-8 is a charset every Java platform must
            // support, so the catch below is not reached for that reason.
            holder.tv_name.setText(URLDecoder.decode(beanList.get(position).getFileName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The creation time is shown as the server returns it, with no size appended, unlike the
        // backup list.
        holder.tv_note.setText(beanList.get(position).getCreateTime());

        // The whole row is the toggle target here. No separate check-icon listener is set, and
        // there is no open-file action.
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beanList.get(position).setSelect(!beanList.get(position).isSelect());
                mActivity.updateTopText();
            }
        });


    }


    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rel;
        private ImageView iv_choose;
        private ImageView iv_cloud;
        private TextView tv_name;
        private TextView tv_note;

        public VH(View itemView) {
            super(itemView);
            rel = itemView.findViewById(R.id.rel);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            iv_cloud = itemView.findViewById(R.id.iv_cloud);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_note = itemView.findViewById(R.id.tv_note);
        }

    }


}
