/*
 * Shows a hint supplied by the caller full-screen and closes on the first touch anywhere on the
 * lin container.
 */
package com.pro.backups.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class NotRecoveryDialog extends AppCompatDialog {

    private Context context;
    private String hint;

    private TextView mTvHint;

    public NotRecoveryDialog(Context context, int themeId, String hint) {
        super(context, themeId);
        this.context = context;
        this.hint = hint;
    }

    /**
     * Suppresses the lint warning for a touch listener that never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_not_recovery, null);

        mTvHint = dialogView.findViewById(R.id.tv_hint);
        mTvHint.setText(hint);
        // Dismisses on the first touch event of any kind, usually ACTION_DOWN, without waiting for
        // a click. Returning false leaves the event to the view's own handling.
        dialogView.findViewById(R.id.lin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });



        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }


}
