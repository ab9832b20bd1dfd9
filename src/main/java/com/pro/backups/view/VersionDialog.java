/*
 * Shows the given message with two buttons and reports the user's answer through ClickListener:
 * cancel calls listener.cancel(), confirm calls listener.sure(), and both then dismiss.
 * setCancelable(false) blocks the back key and outside taps, so a user can close the dialog only
 * through one of these two buttons.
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

public class VersionDialog extends AppCompatDialog {
    private Context context;
    private ClickListener listener;
    private String msg;

    public VersionDialog(Context context, ClickListener listener, int themeResId, String msg) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.msg = msg;
        // Turns off closing by back key and outside tap, so the user must answer with a button.
        setCancelable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
        TextView textView = (TextView)contentView.findViewById(R.id.tv);
        // The message is set once when the view is built; msg has no setter, so the shown text
        // cannot change afterwards.
        textView.setText(msg);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is notified while the dialog is still
                // showing.
                listener.cancel();
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sure();
                dismiss();
            }
        });

        VersionDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public interface ClickListener {
        void sure();

        void cancel();
    }
}
