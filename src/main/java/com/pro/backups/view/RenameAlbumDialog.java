/*
 * Asks for a new album name and, on confirm, passes back the stored ids together with the typed
 * text with the stored oldPathEnd suffix appended. Cancel only closes the dialog. Confirming with
 * an empty field shows a toast and leaves the dialog open.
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

public class RenameAlbumDialog extends AppCompatDialog {

    private Context context;
    private ClickListener listener;
    private EditText et;
    private String ids;
    private String oldPathEnd;

    public RenameAlbumDialog(Context context, ClickListener listener, int themeResId, String ids, String oldPathEnd) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.ids = ids;
        this.oldPathEnd = oldPathEnd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        et = (EditText) contentView.findViewById(R.id.et);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; text made only of spaces passes this
                // check and is sent on.
                if (et.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入相册名", Toast.LENGTH_SHORT).show();
                } else {
                    // The suffix is appended unchanged: typed "Trip" with oldPathEnd "-1" gives
                    // "Trip-1". The ids string is returned exactly as it was given to the
                    // constructor.
                    listener.sure(ids, et.getText().toString() + oldPathEnd);
                    dismiss();
                }

            }
        });

        // Both dimensions fill the window, so the layout itself decides where the visible box
        // sits.
        RenameAlbumDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public interface ClickListener {
        void sure(String id, String name);
    }
}
