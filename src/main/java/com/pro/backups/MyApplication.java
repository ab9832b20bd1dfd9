/*
 * Registers itself as a process-wide Context as soon as it is attached, and pre-initializes the
 * analytics SDK on every launch with the channel read from the manifest. Full SDK and ad setup run
 * only when the stored agreement flag is already set.
 */
package com.pro.backups;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pro.backups.ttad.TTAdManagerHolder;
import com.pro.backups.utils.SPUtils;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so getAppContext is already set by the time onCreate and
        // later code run.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //日志开关
        UMConfigure.setLogEnabled(true);
        // Pre-init runs on every launch; the full init in initSDK comes later and only after
        // agreement.
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APPKEY", getChannelName());
        Log.e("getChannelName----->>>",""+getChannelName());
        // 用户同意协议后才初始化SDK
        if (SPUtils.getInstance().isAgree())
        {
            initSDK();
        }
    }

    private void initSDK()
    {
        UmInitConfig initConfig = new UmInitConfig();
        initConfig.UMinit(getApplicationContext());

        //穿山甲
        TTAdManagerHolder.init(this);
    }

    /**
     * Returns the UMENG_CHANNEL manifest meta-data value, or null when the package manager, app
     * info or meta-data is absent, or when the package lookup throws.
     */
    public String getChannelName() {
        String channelName = null;
        try {
            final PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = null;
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channelName;
    }


    int lastLogin = 0;

    public static Context getAppContext() {
        return context;
    }
}
