/*
 * Lets a user reset a password by phone number: one button asks the server to text a code, and
 * another checks the form and submits phone, code and new password. onClick routes every tap.
 * sendSms and forgetPwd run asynchronous Retrofit calls and show a shared waiting view until their
 * callback arrives. smsTime is shared between sendSms, which sets it to 60 and posts the first
 * tick, and timeHandler, which counts it down and reposts itself until zero. A successful reset
 * opens the login screen and closes this one.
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
import retrofit2.Response;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_sure;
    private TextView tv_send;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_password;
    private EditText et_password02;
    private ImageView iv_password_switch;
    private ImageView iv_password02_switch;
    private ImageView iv_back;
    private TextView tv_title;

    // 验证码时间
    private int smsTime = 60;
    /**
     * True while the new-password field is masked, so the next tap on its eye icon reveals the
     * text; it is flipped after every toggle.
     */
    private boolean isOpen = true;
    /**
     * Same rule for the confirmation field and its own eye icon.
     */
    private boolean isOpen02 = true;

    /**
     * Created with the no-argument constructor while the activity is being built, so it uses the
     * main looper and can touch tv_send directly. Each message 1 is one tick: after sendSms shows
     * 60s, the ticks show 59s down to 0s, and the tick after that finds smsTime at 0 and
     * re-enables the button, about 61 seconds in all. Other message codes are ignored.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 倒计时结束后的操作
                if (smsTime == 0) {
                    tv_send.setEnabled(true);
                    tv_send.setText("发送验证码");
                } else {
                    smsTime--;
                    tv_send.setText("已发送" + smsTime + "s");
                    // The tick reposts itself, so the chain runs until smsTime reaches 0 or
                    // onDestroy clears the queue.
                    timeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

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
        tv_title.setText("修改密码");

        // Both fields start masked, which matches isOpen and isOpen02 starting as true.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_password02.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the handler no longer updates tv_send after the
        // activity is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view shares this listener, and the view id picks the action.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_password_switch:
                // When the field is masked, it switches to plain text with the closed-eye icon;
                // otherwise it masks the text again with the open-eye icon.
                if (isOpen) {
                    iv_password_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                et_password.setSelection(et_password.getText().toString().length());
                isOpen = !isOpen;
                break;

            case R.id.iv_password02_switch:
                if (isOpen02) {
                    iv_password02_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password02.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password02_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password02.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_password02.setSelection(et_password02.getText().toString().length());
                isOpen02 = !isOpen02;
                break;
            case R.id.tv_send:
                // Only emptiness is checked here; the number's format is not validated.
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                sendSms(et_phone.getText().toString());
                break;
            case R.id.tv_sure:
                // The checks run in order and stop at the first failure, so only one toast
                // appears. Both passwords must be non-empty and equal before anything is sent.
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
                // Only the first password is passed on, because the check above guarantees the
                // confirmation equals it.
                forgetPwd(et_phone.getText().toString(), et_code.getText().toString(), et_password.getText().toString());
                break;
        }
    }

    /**
     * Posts the number as a JSON body under "username". Only code 200 starts the countdown, and
     * any other code shows the server's msg. A null body or one without code only closes the
     * waiting view. A network failure shows a fixed toast and leaves the button enabled.
     */
    private void sendSms(String username) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        RetrofitHelper.getInstance().getServer().sendSms(JSONUtils.generateRequestBody(map)).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        // Reset on every successful send so each new countdown starts from the
                        // full 60 seconds.
                        smsTime = 60;
                        tv_send.setText("已发送" + smsTime + "s");
                        // Disabled for the countdown so no second code can be requested until
                        // timeHandler re-enables it.
                        tv_send.setEnabled(false);
                        // 开启倒计时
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

    /**
     * Sends the code, the username and the new password twice, as password and confirmPwd. The
     * server's msg is shown for any code. Only code 200 opens the login screen and finishes this
     * activity, so Back does not return here.
     */
    private void forgetPwd(String username, String sms, String password) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("code", sms);
        map.put("confirmPwd", password);
        map.put("password", password);
        map.put("username", username);
        RetrofitHelper.getInstance().getServer().forgetPwd(JSONUtils.generateRequestBody(map)).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    showToast(response.body().get("msg").getAsString());
                    if (response.body().get("code").getAsInt() == 200) {
                        Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("找回密码失败");
            }
        });
    }
}
