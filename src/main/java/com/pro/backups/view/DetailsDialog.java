/*
 * Fills a full-screen sheet with the details of one RecoveryBean: the extension taken from the
 * path, the name without its extension, the formatted size, the modification time and the path.
 * Tapping view_none closes it.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.utils.FileUtils;

public class DetailsDialog extends AppCompatDialog {

    private Context context;
    private RecoveryBean bean;

    public DetailsDialog(Context context, int themeId, RecoveryBean bean) {
        super(context, themeId);
        this.context = context;
        this.bean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_details, null);

        TextView tv_type = dialogView.findViewById(R.id.tv_type);
        TextView tv_name = dialogView.findViewById(R.id.tv_name);
        TextView tv_size = dialogView.findViewById(R.id.tv_size);
        TextView tv_time = dialogView.findViewById(R.id.tv_time);
        TextView tv_path = dialogView.findViewById(R.id.tv_path);

        dialogView.findViewById(R.id.view_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The kind is the text after the last dot in the path, so "/sdcard/a/b.tar.gz" gives "gz".
        // With no dot, lastIndexOf returns -1, the substring starts at 0 and the whole path is
        // shown.
        tv_type.setText("文件种类：" + bean.getPath().substring(bean.getPath().lastIndexOf(".") + 1));
        // Name drops only the last extension, e.g. "b.tar.gz" gives "b.tar". A name with no dot is
        // shown whole.
        tv_name.setText("文件名称：" + (bean.getName().lastIndexOf(".") < 0 ? bean.getName() : bean.getName().substring(0, bean.getName().lastIndexOf("."))));
        // The size is stored as a string and must parse as a long. Otherwise NumberFormatException
        // is thrown here, while the dialog is being created.
        tv_size.setText("文件大小：" + FileUtils.fileSizeConvert(Long.parseLong(bean.getSize())));
        tv_time.setText("修改时间：" + bean.getLastModifiedTime());
        tv_path.setText("文件位置：" + bean.getPath());

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // -1 equals MATCH_PARENT, so the window itself, and not only its content view, fills the
        // screen in both directions.
        getWindow().setLayout(-1, -1);

    }
}
