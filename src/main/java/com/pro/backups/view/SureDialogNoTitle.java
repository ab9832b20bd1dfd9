/*
 * Behaves like SureDialog but inflates dialog_sure_no_title. It is a caller-themed dialog that
 * fills the window; touching the root view dismisses it, and nothing is reported back to the
 * caller.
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

public class SureDialogNoTitle extends AppCompatDialog {

    private Context context;

    public SureDialogNoTitle(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sure_no_title, null);

        // Closes on any touch event that reaches the root, even the initial press, rather than
        // waiting for a full click; returning false leaves the event unconsumed.
        contentView.findViewById(R.id.lin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        SureDialogNoTitle.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }
}
