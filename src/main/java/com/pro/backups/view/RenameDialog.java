/*
 * Uses the same dialog_rename layout as RenameAlbumDialog but returns the typed text unchanged,
 * paired with the int id given at construction. Cancel closes without a callback; confirm calls
 * ClickListener.sure and dismisses only when the field is not empty.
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

public class RenameDialog extends AppCompatDialog {

    private Context context;
    private ClickListener listener;
    private EditText et;
    /**
     * Never read or changed inside the dialog; it is passed back to the listener so the caller can
     * tell which item the new name is for.
     */
    private int id;
    public RenameDialog(Context context, ClickListener listener, int themeResId,int id) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.id = id;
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
                // An empty field keeps the dialog open and shows a toast; any other text,
                // including only spaces, goes to the listener.
                if(et.getText().toString().equals("")){
                    Toast.makeText(context,"请输入文件名",Toast.LENGTH_SHORT).show();
                }else{
                    listener.sure(id,et.getText().toString());
                    dismiss();
                }

            }
        });

        RenameDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Receives the constructor id and the raw field text.
     */
    public interface ClickListener {
        void sure(int id,String et);
    }
}
