/*
 * A progress dialog whose title text, size text and progress bar are public fields, so other code
 * can update them directly. They are assigned only in onCreate and are null until the dialog has
 * been shown. Taps outside the dialog do not close it.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class UploadDialog extends AppCompatDialog {

    private Context context;
    public TextView tv_title;
    public TextView tv_size;
    public ProgressBar mProgressBar;


    public UploadDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Set in the constructor, so it already applies at the first show; the back key can still
        // cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_upload, null);

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);

        tv_size = (TextView) contentView.findViewById(R.id.tv_size);

        mProgressBar = (ProgressBar) contentView.findViewById(R.id.id_progress);
        UploadDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void dismiss() {
        // Logs each dismissal under the "herb" tag, the same tag ShareDialog uses, and then closes
        // as usual.
        Log.e("herb","dismiss");
        super.dismiss();
    }
}
