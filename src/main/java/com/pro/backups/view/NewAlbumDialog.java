/*
 * Asks for a folder name in a full-screen dialog and passes it to ClickListener.sure when
 * confirmed. Cancel dismisses without calling the listener. Confirming with an empty field shows a
 * toast and leaves the dialog open.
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

public class NewAlbumDialog extends AppCompatDialog {

    private Context context;
    private ClickListener listener;
    /**
     * Kept as a field so the confirm click can read the text typed at the moment of the tap.
     */
    private EditText et;

    public NewAlbumDialog(Context context, ClickListener listener, int themeId) {
        super(context, themeId);
        this.context = context;
        this.listener = listener;
    }

    public interface ClickListener {

        void sure(String name);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_new_album, null);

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
                // Only the exact empty string is rejected. A name made of spaces passes and is
                // sent as typed, without trimming.
                if (et.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入文件夹名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener runs before dismiss, so it runs while the dialog is still showing.
                listener.sure(et.getText().toString());
                dismiss();
            }
        });

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }


}
