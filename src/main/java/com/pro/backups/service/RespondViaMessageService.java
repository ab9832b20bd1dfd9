/*
 * Logs each start and stops itself; onBind returns null, so the service cannot be bound.
 */
package com.pro.backups.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 默认短信应用必须声明的 RESPOND_VIA_MESSAGE 服务（来电时用短信回复）。本应用不发送短信，收到请求后直接结束。
 */
public class RespondViaMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("RespondViaMessage", "不支持短信回复");
        // stopSelf(startId) stops only if no newer start has arrived; START_NOT_STICKY keeps the
        // service from being restarted later.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
