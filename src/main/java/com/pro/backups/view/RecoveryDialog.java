/*
 * A modal chooser with three mutually exclusive rows. Tapping a row stores its position (1, 2 or
 * 3) in choosePosition and swaps the check icons, and the button passes that position to the
 * ItemSelect callback and closes the dialog. The constructor's type is read once in onCreate to
 * decide whether the six labels are rewritten, so one layout serves both recovery sources. Views
 * are looked up only in onCreate, so the view fields are null until the dialog is first shown.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

public class RecoveryDialog extends AppCompatDialog {
    private Context context;
    private ItemSelect itemSelect;
    /**
     * Starts at 1, so pressing the button without tapping any row reports the first option; it
     * changes only in the three row handlers.
     */
    private int choosePosition = 1;

    public RecoveryDialog(Context context, ItemSelect itemSelect, int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.itemSelect = itemSelect;
        this.type = type;
    }

    private ImageView rel_01_iv;
    private ImageView rel_02_iv;
    private ImageView rel_03_iv;
    private TextView rel_01_tv_top;
    private TextView rel_01_tv_top_second;
    private TextView rel_02_tv_top;
    private TextView rel_02_tv_top_second;
    private TextView rel_03_tv_top;
    private TextView rel_03_tv_top_second;
    /**
     * Field initializers run before the constructor body, so this default of 1 is always
     * overwritten by the constructor argument even though the declaration sits below the
     * constructor.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_recovery, null);
        rel_01_iv = (ImageView) contentView.findViewById(R.id.rel_01_iv);
        rel_02_iv = (ImageView) contentView.findViewById(R.id.rel_02_iv);
        rel_03_iv = (ImageView) contentView.findViewById(R.id.rel_03_iv);
        rel_01_tv_top = (TextView) contentView.findViewById(R.id.rel_01_tv_top);
        rel_01_tv_top_second = (TextView) contentView.findViewById(R.id.rel_01_tv_top_second);
        rel_02_tv_top = (TextView) contentView.findViewById(R.id.rel_02_tv_top);
        rel_02_tv_top_second = (TextView) contentView.findViewById(R.id.rel_02_tv_top_second);
        rel_03_tv_top = (TextView) contentView.findViewById(R.id.rel_03_tv_top);
        rel_03_tv_top_second = (TextView) contentView.findViewById(R.id.rel_03_tv_top_second);

        // type 2: cloud recovery, relabel local texts as cloud
        if(type == 2){
            // Each label's current text is read back from the inflated layout and rewritten in
            // place; any type other than 2 leaves the layout text as it is.
            rel_01_tv_top.setText(rel_01_tv_top.getText().toString().replace("本地","云端"));
            rel_02_tv_top.setText(rel_02_tv_top.getText().toString().replace("本地","云端"));
            rel_03_tv_top.setText(rel_03_tv_top.getText().toString().replace("本地","云端"));

            // The second-line labels get the same substitution, so all six text views name the
            // same source.
            rel_01_tv_top_second.setText(rel_01_tv_top_second.getText().toString().replace("本地","云端"));
            rel_02_tv_top_second.setText(rel_02_tv_top_second.getText().toString().replace("本地","云端"));
            rel_03_tv_top_second.setText(rel_03_tv_top_second.getText().toString().replace("本地","云端"));


        }

        // Each row handler checks its own icon and unchecks the other two, so after any tap
        // exactly one icon is checked and it matches choosePosition; adding a row means resetting
        // its icon in every handler.
        contentView.findViewById(R.id.rel_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePosition = 1;
                rel_01_iv.setImageResource(R.drawable.icon_check);
                rel_02_iv.setImageResource(R.drawable.icon_uncheck);
                rel_03_iv.setImageResource(R.drawable.icon_uncheck);
            }
        });
        contentView.findViewById(R.id.rel_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePosition = 2;
                rel_02_iv.setImageResource(R.drawable.icon_check);
                rel_01_iv.setImageResource(R.drawable.icon_uncheck);
                rel_03_iv.setImageResource(R.drawable.icon_uncheck);
            }
        });
        contentView.findViewById(R.id.rel_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePosition = 3;
                rel_03_iv.setImageResource(R.drawable.icon_check);
                rel_02_iv.setImageResource(R.drawable.icon_uncheck);
                rel_01_iv.setImageResource(R.drawable.icon_uncheck);
            }
        });
        contentView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the receiver gets the choice while the
                // dialog is still showing.
                itemSelect.select(choosePosition);
                dismiss();
            }
        });


        // Width fills the window while height wraps the content, unlike the rename dialogs, which
        // fill both.
        RecoveryDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }


    /**
     * Implemented by the caller to receive 1, 2 or 3 for the chosen row.
     */
    public interface ItemSelect {
        void select(int position);
    }


}
