/*
 * Plain stand-in for the start of the Pangle (穿山甲) ad SDK, which no registry serves. The real
 * holder builds the SDK config with the app id and calls TTAdSdk.init once per process; here init
 * only records that the start ran (once per process) and logs it. No ad is ever loaded or shown.
 */
package com.pro.backups.ttad;

import android.content.Context;
import android.util.Log;

public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";

    private static boolean sInit;

    public static synchronized void init(Context context) {
        if (!sInit) {
            sInit = true;
            Log.i(TAG, "穿山甲初始化（替身，不加载广告） " + context.getPackageName());
        }
    }
}
