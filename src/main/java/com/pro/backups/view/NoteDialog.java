/*
 * Collects a note for the list item at position and returns both through ClickListener.sure on
 * confirm. Cancel dismisses without calling the listener. An empty entry shows a toast and leaves
 * the dialog open.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class NoteDialog extends AppCompatDialog {

    private Context context;
    private ClickListener listener;
    private EditText et;
    /**
     * Not used by the dialog itself. It is passed back unchanged so the caller knows which item
     * the note belongs to.
     */
    private int position;

    public NoteDialog(Context context, ClickListener listener, int themeId, int position) {
        super(context, themeId);
        this.context = context;
        this.listener = listener;
        this.position = position;
    }

    public interface ClickListener {

        void sure(int position, String note);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_note, null);

        et = dialogView.findViewById(R.id.et);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty entry is rejected. Whitespace is accepted and passed on
                // untrimmed.
                if (et.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入备注内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener runs before dismiss, with the text as typed.
                listener.sure(position, et.getText().toString());
                dismiss();
            }
        });

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }


}
