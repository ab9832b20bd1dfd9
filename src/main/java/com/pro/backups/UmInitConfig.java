/*
 * Runs the full analytics SDK initialization with a fixed channel, turns off its
 * uncaught-exception capture, and enables process events and automatic page collection.
 * MyApplication calls it once the user has agreed.
 */
package com.pro.backups;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmInitConfig {

    private static final String TAG = MyApplication.class.getName();

    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    private Handler handler;

    public void UMinit(Context mainContext) {
        UMConfigure.init(mainContext, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "");

        //关闭错误日志捕捉
        MobclickAgent.setCatchUncaughtExceptions(false);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
