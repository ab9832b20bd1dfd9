/*
 * Shows an agreement prompt at a size the caller gives in pixels. Its body text gets two clickable
 * ranges, and each one opens AboutUsSecondActivity with a different POSITION extra. The left
 * button reports false and the right button reports true through CheckInterface.setAgreement, then
 * the dialog closes. All views and listeners are built in onCreate, so they exist only once the
 * dialog is first shown.
 */
package com.pro.backups.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;
import com.pro.backups.activity.AboutUsSecondActivity;

public class AgreementDialog extends AppCompatDialog {


    private Context context;
    /**
     * Width and height are in pixels and are cast to int in onCreate, so fractions are dropped:
     * 720.9 becomes 720.
     */
    private double width;
    private double height;
    private CheckInterface checkInterface;

    public AgreementDialog(Context context, double width, double height, CheckInterface checkInterface, int themeId) {
        super(context, themeId);
        this.context = context;
        this.width = width;
        this.height = height;
        this.checkInterface = checkInterface;
    }

    /**
     * Receives the user's answer from a button click on the UI thread, just before the dialog
     * dismisses.
     */
    public interface CheckInterface {

        void setAgreement(boolean checked);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);


        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        // The layout's text is copied so spans can be added to it. The offsets below index into
        // that text, so it must be at least 135 characters long or setSpan throws.
        SpannableString spannableString = new SpannableString(tvContent.getText());
        // The first link covers characters 122 to 127, since the end is exclusive, and sends
        // POSITION 1. The second covers 129 to 134 and sends POSITION 2.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AboutUsSecondActivity.class);
                intent.putExtra("POSITION", 1);
                context.startActivity(intent);
            }
        }, 122, 128, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AboutUsSecondActivity.class);
                intent.putExtra("POSITION", 2);
                context.startActivity(intent);
            }
        }, 129, 135, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableString);

        dialogView.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInterface.setAgreement(false);
                dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInterface.setAgreement(true);
                dismiss();
            }
        });

        setContentView(dialogView, new ViewGroup.LayoutParams((int) width, (int) height));


    }


}
