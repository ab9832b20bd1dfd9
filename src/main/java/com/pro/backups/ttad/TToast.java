/*
 * Shows text messages through one cached Toast held by a soft reference, and logs the message when
 * no toast is available.
 */
package com.pro.backups.ttad;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public final class TToast {
    private static SoftReference<Toast> sToast = null;
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context,
                            String msg,
                            int duration) {
        Toast toast = getToast(context);
        if (null != toast) {
            toast.setDuration(duration);
            toast.setText(String.valueOf(msg));
            toast.show(); // 显示出来
        } else {
            Log.i("TToast", "toast msg: " + msg);
        }
    }

    /**
     * A non-null context builds a fresh Toast from its application context and replaces the cache.
     * A null context reuses the cached toast, or yields null after reset or once the reference has
     * been cleared.
     */
    private static Toast getToast(Context context) {
        if (null == context) {
            return (null == sToast) ? null : sToast.get();

        }
        sToast = new SoftReference<Toast>(Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT));
        return sToast.get();
    }

    /**
     * After this call, show with a null context only logs until a context is passed again.
     */
    public static void reset() {
        sToast = null;
    }
}
