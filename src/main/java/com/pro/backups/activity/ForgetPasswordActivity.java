/*
 * A password-reset screen where the user enters a phone number, requests an SMS code, types a new
 * password twice and submits. onClick validates the inputs and then calls sendSms or forgetPwd.
 * Each of these builds a map of fields, turns it into a request body with JSONUtils, enqueues a
 * Retrofit call and shows WaitingView until the callback runs. After a successful send,
 * timeHandler counts smsTime down once per second and keeps the send button disabled until it
 * reaches zero. A successful reset opens LoginActivity and closes this screen.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_sure, tv_send;
    private EditText et_phone, et_code, et_password, et_password02;
    private ImageView iv_password_switch, iv_password02_switch, iv_back;
    private TextView tv_title;

    /**
     * Seconds left before another code can be requested. sendSms sets it to 60 on each successful
     * send, and timeHandler decrements it once per tick.
     */
    private int smsTime = 60;//验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        tv_sure = findViewById(R.id.tv_sure);
        tv_send = findViewById(R.id.tv_send);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        et_password02 = findViewById(R.id.et_password02);
        iv_password_switch = findViewById(R.id.iv_password_switch);
        iv_password02_switch = findViewById(R.id.iv_password02_switch);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        tv_sure.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_password_switch.setOnClickListener(this);
        iv_password02_switch.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_title.setText("忘记密码");

        // Both fields start masked, which matches isOpen and isOpen02 starting as true, so the
        // first tap on an eye icon reveals the text.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_password02.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick. The handler reposts itself every second, so without
        // this it would keep updating tv_send after the screen is gone.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_sure://确定
                // The checks run in order and stop at the first failure with a toast. forgetPwd
                // runs only when all four fields are non-empty and both passwords are exactly
                // equal as strings.
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                if (et_code.getText().toString().isEmpty()) {
                    showToast("请输入验证码");
                    return;
                }
                if (et_password.getText().toString().isEmpty()) {
                    showToast("请输入新密码");
                    return;
                }
                if (et_password02.getText().toString().isEmpty()) {
                    showToast("请确认新密码");
                    return;
                }
                if (!et_password.getText().toString().equals(et_password02.getText().toString())) {
                    showToast("两次密码不一致");
                    return;
                }
                // One password value is passed, and forgetPwd sends it as both password and
                // confirmPwd.
                forgetPwd(et_phone.getText().toString(), et_code.getText().toString(), et_password.getText().toString());
                break;
            case R.id.tv_send://发送验证码
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                // Only the phone field is checked here. Repeat sends are blocked by disabling
                // tv_send during the countdown, not by any check in this branch.
                sendSms(et_phone.getText().toString());
                break;
            case R.id.iv_password_switch://密码明文切换
                // When isOpen is true the password is shown as plain text; the flag flips after
                // every tap, so taps alternate between revealing and masking.
                if (isOpen) {//需要明文显示
                    iv_password_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the display mode changes.
                et_password.setSelection(et_password.getText().toString().length());
                isOpen = !isOpen;
                break;
            case R.id.iv_password02_switch://密码明文切换
                // Works the same way for the confirm field, with its own flag so the two fields
                // toggle independently.
                if (isOpen02) {//需要明文显示
                    iv_password02_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password02.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password02_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password02.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_password02.setSelection(et_password02.getText().toString().length());
                isOpen02 = !isOpen02;
                break;
        }
    }

    private boolean isOpen = true;
    private boolean isOpen02 = true;

    //验证码发送倒计时
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled. Each tick decrements smsTime and reposts itself
            // one second later. From 60 the label reads 59s down to 0s at second 60, and the tick
            // at second 61 finds 0 and re-enables the button.
            if (msg.what == 1) {
                if (smsTime == 0) {
                    tv_send.setEnabled(true);
                    tv_send.setText("发送验证码");
                } else {
                    smsTime--;
                    tv_send.setText("已发送" + smsTime + "s");
                    timeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    //发送验证码
    private void sendSms(String phone) {
        // The waiting view opens before the request and is closed first thing in both callbacks.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("username", phone);
        Call<JsonObject> call = RetrofitHelper.getInstance().getServer().sendSms(JSONUtils.generateRequestBody(map));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A null body or a body without "code" only closes the waiting view, with no toast
                // and no countdown. Any code other than 200 shows the server's msg.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {//验证码发送成功
                        // Resetting to 60 makes a send after an earlier countdown start again from
                        // the full time rather than from 0.
                        smsTime = 60;
                        tv_send.setText("已发送" + smsTime + "s");
                        // Disabling the button before the first tick is scheduled keeps a second
                        // request from starting a second self-posting countdown loop.
                        tv_send.setEnabled(false);
                        timeHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("验证码发送失败");
            }
        });
    }

    //找回密码
    private void forgetPwd(String phone, String code, String pwd) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("confirmPwd", pwd);
        map.put("password", pwd);
        map.put("username", phone);
        Call<JsonObject> call = RetrofitHelper.getInstance().getServer().forgetPwd(JSONUtils.generateRequestBody(map));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // The server's msg is shown whatever the code is. Only code 200 opens
                // LoginActivity and finishes this activity, so back does not return here.
                if (response.body() != null && response.body().has("code")) {
                    showToast(response.body().get("msg").getAsString());
                    if (response.body().get("code").getAsInt() == 200) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network errors and conversion failures both end here with a generic toast, and
                // the entered fields are kept.
                WaitingView.getInstance().closeWaitingView();
                showToast("找回密码失败");
            }
        });
    }
}
