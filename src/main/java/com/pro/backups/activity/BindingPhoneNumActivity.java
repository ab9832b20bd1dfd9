/*
 * Binds a phone number with an SMS code. onClick checks the phone and code fields. sendSms
 * requests a code and starts a one-second countdown on tv_send. bingUsername posts the phone and
 * code through RetrofitHelper. Both requests keep WaitingView up until their callback runs, and a
 * 200 reply to the bind closes the screen, returning to whichever screen launched it.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 绑定手机号码
 */
public class BindingPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_send;           // 发送验证码
    private TextView tv_sure;           // 确定
    private EditText et_phone;          // 手机号码
    private EditText et_code;           // 验证码
    private TextView tv_title;          // 标题
    private ImageView iv_back;          // 返回

    private int smsTime = 60;       // 验证码时间
    private boolean isOpen = true;
    private boolean isOpen02 = true;

    /**
     * Each what == 1 message decrements smsTime, relabels tv_send and posts the next tick one
     * second later; a tick that finds smsTime at 0 re-enables the button instead. From 60 the
     * label runs from 60s down to 0s, and the button comes back about 61 seconds after the code
     * was sent.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_num);

        tv_sure = findViewById(R.id.tv_sure);
        tv_send = findViewById(R.id.tv_send);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        tv_sure.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        tv_title.setText("绑定手机号");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                sendSms(et_phone.getText().toString());
                break;
            case R.id.tv_sure:
                // Both fields must be non-empty before binding; no format check is made locally.
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                if (et_code.getText().toString().isEmpty()) {
                    showToast("请输入验证码");
                    return;
                }
                bingUsername(et_phone.getText().toString(), et_code.getText().toString());
                break;
            case R.id.iv_back:
                // Back simply finishes, unlike BindingPhoneActivity, which starts another activity
                // before finishing.
                finish();
                break;
        }
    }

    /**
     * A 200 code resets smsTime to 60, disables tv_send and starts the countdown. Any other code
     * shows the server's msg. A null body, or one with no code field, only closes the waiting
     * view.
     */
    private void sendSms (String phone) {
        WaitingView.getInstance().showWaitingView(BindingPhoneNumActivity.this);

        Map<String, String> data = new HashMap<>();
        data.put("username", phone);

        RetrofitHelper.getInstance().getServer()
                .sendSms(JSONUtils.generateRequestBody(data))
                .enqueue(new Callback<JsonObject>() {
                    public void onResponse(Call<JsonObject> call,
                                           Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        if (response.body() != null && response.body().has("code")) {
                            if (response.body().get("code").getAsInt() != 200) {
                                showToast(response.body().get("msg").getAsString());
                            } else {
                                smsTime = 60;
                                tv_send.setText("已发送" + smsTime + "s");
                                tv_send.setEnabled(false);
                                timeHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    }

                    // Reached only for network or conversion failures; non-200 codes come through
                    // onResponse.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast("验证码发送失败");
                    }
                });
    }

    /**
     * 绑定用户
     */
    private void bingUsername(String userName, String code) {
        // Posts only code and username, the same fields BindingPhoneActivity sends in its binding
        // mode.
        WaitingView.getInstance().showWaitingView(BindingPhoneNumActivity.this);

        Map<String, String> data = new HashMap<>();
        data.put("code", code);
        data.put("username", userName);
        RetrofitHelper.getInstance().getServer()
                .bingUsername(JSONUtils.generateRequestBody(data))
                .enqueue(new Callback<JsonObject>() {
                    public void onResponse(Call<JsonObject> call,
                                           Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        if (response.body() != null && response.body().has("code")) {
                            // The server's msg is shown whatever the code; only 200 finishes the
                            // screen, so the user can correct the input and retry otherwise.
                            showToast(response.body().get("msg").getAsString());
                            if (response.body().get("code").getAsInt() == 200) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast("绑定失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Clears pending ticks so the countdown stops once the activity is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
