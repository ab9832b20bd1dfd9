/*
 * Settings page whose actions end with a result code for its caller. Logout asks for confirmation
 * in a VersionDialog and then clears the session. Account deletion also confirms first, calls the
 * server, and on code 200 runs the same logout path. Returning from the phone-binding page marks
 * the caller for a user refresh. The phone row shows the username from Configs.userBean, or a
 * placeholder when any link in that chain is null.
 */
package com.pro.backups.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.VersionDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置：修改密码、绑定手机号、注销账号、退出登录。
 * 返回 1001 表示已退出登录或已注销（我的页面会打开登录页），1002 表示需要刷新用户信息。
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only to recognize the binding page's return; any result code from it triggers 1002.
     */
    private static final int REQUEST_BINDING_PHONE = 1000;

    private ImageView iv_back;
    private RelativeLayout rel_password, rel_phone, rel_delete;
    private TextView tv_logout;
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        iv_back = findViewById(R.id.iv_back);
        rel_password = findViewById(R.id.rel_password);
        rel_phone = findViewById(R.id.rel_phone);
        rel_delete = findViewById(R.id.rel_delete);
        tv_logout = findViewById(R.id.tv_logout);
        tv_phone = findViewById(R.id.tv_phone);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");

        iv_back.setOnClickListener(this);
        rel_password.setOnClickListener(this);
        rel_phone.setOnClickListener(this);
        rel_delete.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        // Each link of userBean.getData().getUsername() is null-checked before display.
        if (Configs.userBean != null && Configs.userBean.getData() != null && Configs.userBean.getData().getUsername() != null) {
            tv_phone.setText(Configs.userBean.getData().getUsername());
        } else {
            tv_phone.setText("未绑定");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.rel_phone:
                startActivityForResult(new Intent(this, BindingPhoneNumActivity.class), REQUEST_BINDING_PHONE);
                break;
            case R.id.rel_delete:
                // cancel() is empty, so dismissing the dialog leaves the account untouched.
                new VersionDialog(this, new VersionDialog.ClickListener() {
                    @Override
                    public void sure() {
                        delUser();
                    }

                    @Override
                    public void cancel() {

                    }
                }, R.style.DialogStyle, "注销后账号及云端备份将无法恢复，确定注销账号吗？").show();
                break;
            case R.id.tv_logout:
                new VersionDialog(this, new VersionDialog.ClickListener() {
                    @Override
                    public void sure() {
                        logout();
                    }

                    @Override
                    public void cancel() {

                    }
                }, R.style.DialogStyle, "确定退出登录吗？").show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑定手机号页面返回后让我的页面刷新用户信息
        if (requestCode == REQUEST_BINDING_PHONE) {
            setResult(1002);
        }
    }

    /**
     * 注销账号，成功后与退出登录一样清除登录信息
     */
    private void delUser() {
        // The waiting view closes before the body is parsed. A null body, or one without code,
        // shows no message.
        WaitingView.getInstance().showWaitingView(this);
        RetrofitHelper.getInstance().getServer().delUser().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                runOnUiThread(() -> {
                    JsonObject body = response.body();
                    if (body != null && body.has("code")) {
                        if (body.get("code").getAsInt() != 200) {
                            showToast(body.get("msg").getAsString());
                        } else {
                            showToast("账号已注销");
                            // Success reuses logout, which finishes this page with result 1001.
                            logout();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("注销账号失败");
            }
        });
    }

    /**
     * 退出登录：清除 token 和用户信息，返回 1001
     */
    private void logout() {
        // Mirrors LoginActivity.clearSession without resetting the WeChat marker. Blanking
        // SP_LAST_TOKEN makes SplashActivity route to login on the next launch.
        Configs.loginData = "";
        Configs.menuList.clear();
        Configs.contactBeanList.clear();
        Configs.userBean = null;
        getSharedPreferences(Configs.SP_NAME_FOR_LOGIN, Context.MODE_PRIVATE).edit().putString(Configs.SP_LAST_TOKEN, "").apply();
        setResult(1001);
        finish();
    }
}
