/*
 * Offers two export targets as image buttons and reports the tap through ItemSelect. iv_excel
 * calls selectTop and iv_vcard calls selectBottom, each followed by dismiss. The width fills the
 * parent and the height wraps the content.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class ExportDialog extends AppCompatDialog {

    private Context context;
    private ItemSelect itemSelect;

    public ExportDialog(Context context, ItemSelect itemSelect, int themeId) {
        super(context, themeId);
        this.context = context;
        this.itemSelect = itemSelect;
    }

    /**
     * Same shape as ChooseItemDialog.ItemSelect but a separate type, so a listener for this dialog
     * must implement this one.
     */
    public interface ItemSelect {

        void selectTop();

        void selectBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_export, null);


        dialogView.findViewById(R.id.iv_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelect.selectTop();
                dismiss();
            }
        });

        dialogView.findViewById(R.id.iv_vcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelect.selectBottom();
                dismiss();
            }
        });

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


    }


}
