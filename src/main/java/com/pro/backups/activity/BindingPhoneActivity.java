/*
 * Runs one screen in two modes chosen by the TYPE extra: registering a new phone account (1, the
 * default) or binding a phone number (any other value). onCreate wires every control to onClick
 * and, in binding mode, hides the password and agreement rows. onClick validates the fields and
 * hands off to sendSms, accountRegister or bingUsername. Each of those posts a JSON body through
 * RetrofitHelper while WaitingView blocks the screen. A successful SMS request starts timeHandler,
 * which counts smsTime down once a second and re-enables the send button at zero; onDestroy drops
 * its pending ticks. A 200 reply to registration or binding moves on to LoginActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.AgreementDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 手机号码注册
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener, AgreementDialog.CheckInterface {

    private TextView tv_agreement01;    // 服务协议
    private TextView tv_agreement02;    // 隐私政策
    private TextView tv_send;           // 发送验证码
    private TextView tv_sure;           // 确定
    private EditText et_phone;          // 手机号码
    private EditText et_code;           // 验证码
    private EditText et_password;       // 密码
    private EditText et_password02;     // 确认密码
    private ImageView iv_password_switch;      // 密码显示与隐藏
    private ImageView iv_password02_switch;    // 密码显示与隐藏
    public ImageView iv_agreement;         // 协议选择
    private TextView tv_jump_main;      // 跳转首页
    private TextView tv_jump_login;     // 跳转登录
    private TextView tv_title;          // 标题
    private ImageView iv_back;          // 返回
    
    private LinearLayout lin_password;
    private LinearLayout lin_password02;
    private LinearLayout lin_agreement;
    
    private int type = 1;           // 1：注册 其他：绑定
    private int smsTime = 60;       // 验证码时间
    /**
     * True while et_password is masked: the first tap on iv_password_switch reveals the text and
     * flips this to false, and the next tap masks it again.
     */
    private boolean isOpen = true;
    /**
     * Same meaning as isOpen, but for et_password02 and iv_password02_switch.
     */
    private boolean isOpen02 = true;
    /**
     * Changed only by setAgreement(). Registration refuses to proceed while it is false; binding
     * mode never checks it.
     */
    public boolean isAgreement = false;
    
    /**
     * Drives the send-button countdown. It is built without an explicit Looper, so its messages
     * run on the thread that constructs the activity. Each what == 1 message decrements smsTime,
     * relabels tv_send and posts the next tick one second later. A tick that finds smsTime already
     * at 0 re-enables tv_send instead of rescheduling. Starting from 60, the label reads 60s, 59s
     * … 0s, and the button returns about 61 seconds after the request succeeded.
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
                    // Rescheduling from inside the handler keeps a single tick pending at a time;
                    // onDestroy's removeCallbacksAndMessages ends the chain.
                    timeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);

        tv_agreement01 = findViewById(R.id.tv_agreement01);
        tv_agreement02 = findViewById(R.id.tv_agreement02);
        tv_send = findViewById(R.id.tv_send);
        tv_sure = findViewById(R.id.tv_sure);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        et_password02 = findViewById(R.id.et_password02);
        iv_password_switch = findViewById(R.id.iv_password_switch);
        iv_password02_switch = findViewById(R.id.iv_password02_switch);
        iv_agreement = findViewById(R.id.iv_agreement);
        tv_jump_main = findViewById(R.id.tv_jump_main);
        tv_jump_login = findViewById(R.id.tv_jump_login);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        
        lin_password = findViewById(R.id.lin_password);
        lin_password02 = findViewById(R.id.lin_password02);
        lin_agreement = findViewById(R.id.lin_agreement);

        tv_agreement01.setOnClickListener(this);
        tv_agreement02.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        iv_password_switch.setOnClickListener(this);
        iv_password02_switch.setOnClickListener(this);
        iv_agreement.setOnClickListener(this);
        tv_jump_main.setOnClickListener(this);
        tv_jump_login.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // A missing extra falls back to 1, so a plain launch opens registration.
        type = getIntent().getIntExtra("TYPE", 1);
        if (type == 1) {
            tv_title.setText("新用户注册");
            tv_jump_main.setVisibility(View.GONE);
            tv_jump_login.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("手机号码绑定");
            tv_jump_main.setVisibility(View.VISIBLE);
            tv_jump_login.setVisibility(View.GONE);

            // The password row is GONE and gives up its space. The confirm row and the agreement
            // row are INVISIBLE and still take up layout space.
            lin_password.setVisibility(View.GONE);
            lin_password02.setVisibility(View.INVISIBLE);
            lin_agreement.setVisibility(View.INVISIBLE);
        }
        
        // 设置隐藏密码
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_password02.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.tv_agreement01:
                Intent intent01 = new Intent(BindingPhoneActivity.this, AboutUsSecondActivity.class);
                // POSITION tells AboutUsSecondActivity which agreement link was tapped: 1 for the
                // service agreement row and 2 for the privacy policy row.
                intent01.putExtra("POSITION", 1);
                startActivity(intent01);
                break;
            case R.id.tv_agreement02:
                Intent intent02 = new Intent(BindingPhoneActivity.this, AboutUsSecondActivity.class);
                intent02.putExtra("POSITION", 2);
                startActivity(intent02);
                break;
            case R.id.tv_send:
                // Only emptiness is checked locally; any other problem with the number comes back
                // as the server's msg on a non-200 code.
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                sendSms(et_phone.getText().toString());
                break;
            case R.id.tv_sure:
                // Phone and code are required in both modes. The password pair and agreement
                // checks below apply only when type is 1.
                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }
                if (et_code.getText().toString().isEmpty()) {
                    showToast("请输入验证码");
                    return;
                }
                if (type == 1) {
                    if (et_password.getText().toString().isEmpty()) {
                        showToast("请输入密码");
                        return;
                    }
                    if (et_password02.getText().toString().isEmpty()) {
                        showToast("请输入确认密码");
                        return;
                    }
                    // Compares the exact text, so a trailing space in only one field counts as a
                    // mismatch.
                    if (!et_password.getText().toString().equals(et_password02.getText().toString())) {
                        showToast("两次密码不一致");
                        return;
                    }
                    if (!isAgreement) {
                        showToast("请勾选协议和隐私");
                        return;
                    }
                }
                if (type == 1) {
                    // The two fields were just checked as equal, so the first password is sent as
                    // both password and confirmPwd.
                    accountRegister(et_phone.getText().toString(),
                            et_code.getText().toString(), et_password.getText().toString());
                } else {
                    bingUsername(et_phone.getText().toString(), et_code.getText().toString());
                }
                break;
            case R.id.iv_password_switch:
                // When masked, this switches to plain text and shows the closed-eye icon;
                // otherwise it masks the text again and shows the open-eye icon.
                if (isOpen) {   // 显示
                    iv_password_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {    // 隐藏
                    iv_password_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Places the cursor after the last character once the transformation changes, so
                // typing continues at the end of the text.
                et_password.setSelection(et_password.getText().toString().length());
                isOpen = !isOpen;
                break;
            case R.id.iv_password02_switch:
                if (isOpen02) { // 显示
                    iv_password02_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password02.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {    // 隐藏
                    iv_password02_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password02.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_password02.setSelection(et_password02.getText().toString().length());
                isOpen02 = !isOpen02;
                break;
            case R.id.iv_agreement:
                setAgreement();
                break;
            case R.id.tv_jump_main:
                Intent intent03 = new Intent(BindingPhoneActivity.this, MainActivity.class);
                startActivity(intent03);
                // Finishing here removes this screen, so going back from MainActivity does not
                // return to it.
                finish();
                break;
            case R.id.tv_jump_login:
                Intent intent04 = new Intent(BindingPhoneActivity.this, LoginPhoneActivity.class);
                startActivity(intent04);
                finish();
                break;
            case R.id.iv_back:
                // Back leads to the login screen when registering and to MainActivity when
                // binding; this screen finishes either way.
                if (type == 1) {
                    Intent intent05 = new Intent(BindingPhoneActivity.this, LoginPhoneActivity.class);
                    startActivity(intent05);
                    finish();
                } else {
                    Intent intent06 = new Intent(BindingPhoneActivity.this, MainActivity.class);
                    startActivity(intent06);
                    finish();
                }
                break;
        }
    }

    /**
     * Requests an SMS code for the phone. A 200 code starts the countdown. Any other code shows
     * the server's msg. A null body, or a body with no code field, only closes the waiting view.
     */
    private void sendSms (String phone) {
        WaitingView.getInstance().showWaitingView(BindingPhoneActivity.this);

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
                                // Resetting to 60 restarts the count cleanly after an earlier
                                // countdown has already reached 0.
                                smsTime = 60;
                                tv_send.setText("已发送" + smsTime + "s");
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

    /**
     * 账号注册
     */
    private void accountRegister(String userName, String code, String password) {
        // Blocks the screen with the waiting view; every callback path closes it before doing
        // anything else.
        WaitingView.getInstance().showWaitingView(BindingPhoneActivity.this);

        Map<String, String> data = new HashMap<>();
        data.put("code", code);
        data.put("confirmPwd", password);
        // originate tags the request with the platform constant from Configs.
        data.put("originate", Configs.UPPER_PLATFORM);
        data.put("password", password);
        data.put("username", userName);
        RetrofitHelper.getInstance().getServer()
                .accountRegister(JSONUtils.generateRequestBody(data))
                .enqueue(new Callback<JsonObject>() {
                    public void onResponse(Call<JsonObject> call,
                                           Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        if (response.body() != null && response.body().has("code")) {
                            // The server's msg is shown for success and failure alike. Only code
                            // 200 opens LoginActivity and finishes this screen, so on any other
                            // code the user stays here and can correct the input.
                            showToast(response.body().get("msg").getAsString());
                            if (response.body().get("code").getAsInt() == 200) {
                                Intent intent = new Intent(BindingPhoneActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    // Retrofit calls this only for network or conversion failures; replies with a
                    // non-200 code arrive in onResponse instead.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast("注册失败");
                    }
                });
    }

    /**
     * 绑定用户
     */
    private void bingUsername(String userName, String code) {
        // Binding sends only code and username; no password is involved in this mode.
        WaitingView.getInstance().showWaitingView(BindingPhoneActivity.this);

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
                            showToast(response.body().get("msg").getAsString());
                            // A successful bind also leads to LoginActivity, not MainActivity,
                            // even though binding mode's other exits go to MainActivity.
                            if (response.body().get("code").getAsInt() == 200) {
                                Intent intent = new Intent(BindingPhoneActivity.this, LoginActivity.class);
                                startActivity(intent);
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

    // 设置是否勾选协议
    public void setAgreement() {
        // Swaps the icon and flips isAgreement together, so the checkbox image always matches the
        // flag that registration tests.
        if (isAgreement) {
            iv_agreement.setImageResource(R.drawable.icon_uncheck);
        } else {
            iv_agreement.setImageResource(R.drawable.icon_check);
        }
        isAgreement = !isAgreement;
    }

    //隐私协议弹框回调
    @Override
    public void setAgreement(boolean isAgreement) {

    }

    @Override
    protected void onDestroy() {
        // Removes every pending countdown tick, so the handler stops touching tv_send once the
        // activity is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
