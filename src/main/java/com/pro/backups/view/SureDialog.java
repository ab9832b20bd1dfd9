/*
 * Shows the dialog_sure layout as a window-filling dialog, in a theme chosen by the caller, with
 * no buttons wired and no callback. Its only interaction is that a touch on the root view closes
 * it, so it can only inform the user.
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

public class SureDialog extends AppCompatDialog {

    private Context context;

    public SureDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sure, null);

        // Dismisses on the first touch event of any kind, including the initial press; returning
        // false leaves the event unhandled for other listeners.
        contentView.findViewById(R.id.lin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        SureDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }
}
