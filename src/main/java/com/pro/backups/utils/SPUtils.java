/*
 * Lazily created singleton around the APP_CONFIG preferences that holds only the agreement flag;
 * it keeps no state of its own and reaches the file through the application context on each call.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pro.backups.MyApplication;

/**
 * 本地配置存储：是否同意用户协议和隐私政策
 */
public class SPUtils {

    private static final String SP_NAME = "APP_CONFIG";
    private static final String KEY_AGREE = "IS_AGREE";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile SPUtils instance;

    private SPUtils() {
    }

    private SharedPreferences preferences() {
        return MyApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 是否已同意用户协议和隐私政策，默认未同意
     */
    public boolean isAgree() {
        return preferences().getBoolean(KEY_AGREE, false);
    }

    public void setAgree(boolean agree) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following isAgree already sees it.
        preferences().edit().putBoolean(KEY_AGREE, agree).apply();
    }
}
