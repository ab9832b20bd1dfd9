/*
 * A message dialog built from dialog_toast that closes as soon as its root view is touched;
 * ShareDialog shows it after copying a link. Unlike the Sure dialogs, its content wraps its height
 * instead of filling the window.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class ToastDialog extends AppCompatDialog {

    private Context context;

    public ToastDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);

        // A touch on the root is enough to dismiss it; there is no timer, so it stays until it is
        // touched or cancelled.
        contentView.findViewById(R.id.lin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        ToastDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }
}
