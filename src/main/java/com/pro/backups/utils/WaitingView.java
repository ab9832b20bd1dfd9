/*
 * Shows at most one modal loading dialog, built in code from a spinner and text, over an Activity.
 * All work is posted to the main looper and the single dialog field is read and written only
 * there, so show and dismiss need no locking. show keeps a dialog already visible on the same
 * activity; otherwise it dismisses the old one and builds a new one, using findActivity for both
 * checks.
 */
package com.pro.backups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;

/**
 * 全局加载等待框（单例，同一时间只有一个）
 * showWaitingView / closeWaitingView 可在任意线程调用，都会切到主线程执行；
 * close 可以不与 show 成对出现（没有显示时关闭什么也不做）。
 */
public class WaitingView {

    private static final String TAG = "WaitingView";

    private static volatile WaitingView instance;

    /**
     * Bound to the main looper so callers may be on any thread; even from the main thread the work
     * is queued rather than run immediately.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppCompatDialog dialog;

    private WaitingView() {
    }

    public static WaitingView getInstance() {
        if (instance == null) {
            synchronized (WaitingView.class) {
                if (instance == null) {
                    instance = new WaitingView();
                }
            }
        }
        return instance;
    }

    /**
     * 显示等待框，已经有一个在显示时先关掉它
     */
    public void showWaitingView(Context context) {
        runOnMain(() -> show(context));
    }

    /**
     * 关闭等待框，没有显示时什么也不做
     */
    public void closeWaitingView() {
        runOnMain(this::dismiss);
    }

    /**
     * 统一投递到主线程队列，保证显示与关闭按调用的先后顺序执行
     */
    private void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    private void show(Context context) {
        Activity activity = findActivity(context);
        // A context with no Activity behind it, such as the application context, or a finishing or
        // destroyed activity gets no dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "页面不可用，不显示等待框");
            return;
        }
        // The dialog's context can wrap the activity, so it is unwrapped before comparing; a
        // repeated show on the same activity is ignored while the first dialog is visible.
        if (dialog != null && dialog.getContext() != null && findActivity(dialog.getContext()) == activity && dialog.isShowing()) {
            return;
        }
        dismiss();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24dp of padding in pixels, e.g. 72 at density 3.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setText("加载中...");
        textView.setTextColor(0xFFFFFFFF);
        layout.addView(textView);

        dialog = new AppCompatDialog(activity, R.style.DialogStyle);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "显示等待框失败 " + e.getMessage());
            // If show throws, the field is reset so a later close has nothing to act on.
            dialog = null;
        }
    }

    private void dismiss() {
        if (dialog == null) {
            return;
        }
        AppCompatDialog old = dialog;
        // The field is cleared before dismissing, so even when dismiss throws the next show starts
        // from no dialog.
        dialog = null;
        try {
            if (old.isShowing()) {
                Activity activity = findActivity(old.getContext());
                // A dialog whose activity is already destroyed is dropped without dismiss; one
                // with no activity behind its context is still dismissed.
                if (activity == null || !activity.isDestroyed()) {
                    old.dismiss();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "关闭等待框失败 " + e.getMessage());
        }
    }

    private static Activity findActivity(Context context) {
        // Follows getBaseContext down the wrapper chain and returns null when no Activity is
        // found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
