/*
 * Accepts delivered MMS broadcasts and only logs the intent action at error level; nothing is read
 * from the intent, stored or acknowledged.
 */
package com.pro.backups.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 默认短信应用必须声明的 WAP_PUSH_DELIVER 接收者。本应用只用默认短信应用的身份恢复短信，收到的彩信不做处理。
 */
public class MmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MmsDeliverReceiver", "收到彩信 " + intent.getAction());
    }
}
