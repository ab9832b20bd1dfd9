/*
 * Startup gate. If the agreement was accepted earlier, it reads the stored token and routes at
 * once. Otherwise it shows an AgreementDialog that cannot be dismissed, and the answer comes back
 * through setAgreement. Declining finishes the page. Accepting saves the choice, initializes the
 * analytics and ad SDKs, and then routes the same way.
 */
package com.pro.backups.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pro.backups.R;
import com.pro.backups.UmInitConfig;
import com.pro.backups.ttad.TTAdManagerHolder;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.SPUtils;
import com.pro.backups.view.AgreementDialog;

/**
 * 启动页：未同意用户协议和隐私政策时先弹出协议框；同意后初始化 SDK，
 * 有上次登录的 token 时进入首页，否则进入登录页
 */
public class SplashActivity extends BaseActivity implements AgreementDialog.CheckInterface {

    private AgreementDialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (SPUtils.getInstance().isAgree()) {
            goNext();
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Sized to 80% of screen width and 60% of height, so a 1080x2340 screen gives about
            // 864x1404 px. Back and outside taps are disabled, so the user must answer.
            agreementDialog = new AgreementDialog(this, dm.widthPixels * 0.8, dm.heightPixels * 0.6, this, R.style.DialogStyle);
            agreementDialog.setCancelable(false);
            agreementDialog.setCanceledOnTouchOutside(false);
            agreementDialog.show();
        }
    }

    /**
     * 协议框回调：不同意则关闭应用，同意则保存并初始化 SDK
     */
    @Override
    public void setAgreement(boolean checked) {
        if (!checked) {
            Log.e("herb", "用户不同意协议，退出应用");
            finish();
            return;
        }
        SPUtils.getInstance().setAgree(true);
        // MyApplication 只在进程启动且已同意时初始化，首次同意在这里补上
        new UmInitConfig().UMinit(getApplicationContext());
        TTAdManagerHolder.init(getApplicationContext());
        goNext();
    }

    /**
     * 读取上次登录保存的 token，有则进入首页，没有则进入登录页
     */
    private void goNext() {
        // Loads the token into Configs.loginData for MainActivity to use. It is an empty string
        // when nothing was saved or after logout blanked it.
        Configs.loginData = getSharedPreferences(Configs.SP_NAME_FOR_LOGIN, Context.MODE_PRIVATE).getString(Configs.SP_LAST_TOKEN, "");
        if (Configs.loginData.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so its window is not leaked when the activity
        // is destroyed.
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        super.onDestroy();
    }
}
