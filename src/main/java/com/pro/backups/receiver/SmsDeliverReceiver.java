/*
 * Accepts delivered SMS broadcasts and only logs the intent action at error level; the message
 * carried in the intent is never read or saved.
 */
package com.pro.backups.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 默认短信应用必须声明的 SMS_DELIVER 接收者。本应用只用默认短信应用的身份恢复短信，收到的短信不做处理。
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SmsDeliverReceiver", "收到短信 " + intent.getAction());
    }
}
