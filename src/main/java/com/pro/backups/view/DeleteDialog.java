/*
 * Asks the user to confirm a delete. The dialog inflates its own layout in onCreate. The cancel
 * view only closes it, while the confirm view calls the caller's ClickListener.sure() and then
 * closes it.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

/**
 * 删除确认框：确定时回调 sure() 后关闭，取消直接关闭
 */
public class DeleteDialog extends AppCompatDialog {

    private Context context;
    private ClickListener listener;

    public DeleteDialog(Context context, ClickListener listener, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated with no parent, so its root layout params are dropped; the
        // MATCH_PARENT params given to setContentView below set the size instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sure() runs before dismiss(), so the listener acts while the dialog is still
                // showing.
                listener.sure();
                dismiss();
            }
        });

        DeleteDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the confirm click calls sure(); cancelling calls nothing.
     */
    public interface ClickListener {
        void sure();
    }
}
