/*
 * Offers two rows labelled with texts the caller supplies, and reports which row was tapped
 * through ItemSelect before dismissing. The texts are applied in onCreate, so they must be passed
 * to the constructor. The dialog spans the full width and wraps its height.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class ChooseItemDialog extends AppCompatDialog {

    private Context context;
    private ItemSelect itemSelect;
    private TextView tv_top;
    private TextView tv_bottom;
    private String topText;
    private String bottomText;

    public ChooseItemDialog(Context context, ItemSelect itemSelect, int themeId, String topText, String bottomText) {
        super(context, themeId);
        this.context = context;
        this.itemSelect = itemSelect;
        this.topText = topText;
        this.bottomText = bottomText;
    }

    /**
     * At most one of these runs per dialog, right before dismiss. Backing out or closing the
     * dialog any other way calls neither.
     */
    public interface ItemSelect {

        void selectTop();

        void selectBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_item, null);

        tv_top = dialogView.findViewById(R.id.tv_top);
        tv_bottom = dialogView.findViewById(R.id.tv_bottom);

        tv_top.setText(topText);
        tv_bottom.setText(bottomText);

        // The whole row, not only its label, takes the tap.
        dialogView.findViewById(R.id.rel_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelect.selectTop();
                dismiss();
            }
        });

        dialogView.findViewById(R.id.rel_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelect.selectBottom();
                dismiss();
            }
        });

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


    }


}
