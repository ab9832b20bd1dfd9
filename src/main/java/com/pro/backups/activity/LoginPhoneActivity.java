/*
 * Phone-and-password login screen. The confirm button checks three things in order: the agreement
 * checkbox, a non-empty phone and a non-empty password. It then calls accountLogin, which posts
 * the credentials through Retrofit. On a 200 code with a non-empty data string, the token goes
 * into Configs.loginData and the "LOGIN" preferences, the result is set to 1000 and the screen
 * closes. Register and forget-password open their screens and close this one. The two agreement
 * links open AboutUsSecondActivity with POSITION 1 or 2.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.AgreementDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener, AgreementDialog.CheckInterface {

    private EditText et_phone, et_password;
    private TextView tv_sure, tv_register, tv_forget;
    private ImageView iv_password_switch;
    /**
     * True means the next tap on the eye icon shows the password as plain text. The field starts
     * masked, as onCreate sets below.
     */
    private boolean isOpen = true;
    public ImageView iv_agreement;
    /**
     * Starts unchecked and changes only through the no-argument setAgreement, which flips it on
     * each tap of the checkbox icon.
     */
    public boolean isAgreement = false;
    private TextView tv_agreement01, tv_agreement02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        iv_password_switch = (ImageView) findViewById(R.id.iv_password_switch);
        iv_agreement = (ImageView) findViewById(R.id.iv_agreement);
        tv_agreement01 = (TextView) findViewById(R.id.tv_agreement01);
        tv_agreement02 = (TextView) findViewById(R.id.tv_agreement02);

        ((TextView)findViewById(R.id.tv_title)).setText("账号登录");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        iv_password_switch.setOnClickListener(this);
        // Masks the password from the start, which matches isOpen being true.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_agreement.setOnClickListener(this);

        tv_agreement01.setOnClickListener(this);
        tv_agreement02.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                // The first failed check shows its own toast and returns, so only one message
                // appears per tap. The agreement is checked before the inputs.
                if (!isAgreement) {
                    showToast("请勾选协议和隐私");
                    return;
                }

                if (et_phone.getText().toString().isEmpty()) {
                    showToast("请输入手机号码");
                    return;
                }

                if (et_password.getText().toString().isEmpty()) {
                    showToast("请输入密码");
                    return;
                }

                // The text is not trimmed, so a phone made only of spaces passes the emptiness
                // check above and is sent as is.
                accountLogin(et_phone.getText().toString(), et_password.getText().toString());
                break;
            case R.id.tv_register:
                // TYPE 1 is passed to the binding screen. Finishing afterwards means pressing back
                // there does not return here.
                Intent it = new Intent(LoginPhoneActivity.this, BindingPhoneActivity.class);
                it.putExtra("TYPE", 1);
                startActivity(it);
                finish();
                break;
            case R.id.tv_forget:
                startActivity(new Intent(LoginPhoneActivity.this, ForgetPasswordActivity.class));
                finish();
                break;
            case R.id.iv_password_switch:
                // The eye icon and the transformation method are swapped together, and the flag
                // flips only afterwards. A tap while isOpen is true leaves the password readable
                // with icon_eye_c.
                if (isOpen) {
                    iv_password_switch.setImageResource(R.drawable.icon_eye_c);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password_switch.setImageResource(R.drawable.icon_eye_o);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //设置光标位置
                et_password.setSelection(et_password.getText().toString().length());
                isOpen = !isOpen;
                break;
            case R.id.iv_agreement:
                setAgreement();
                break;
            case R.id.tv_agreement01:
                Intent itAgreement = new Intent(this, AboutUsSecondActivity.class);
                itAgreement.putExtra("POSITION", 1);
                startActivity(itAgreement);
                break;
            case R.id.tv_agreement02:
                Intent itAgreement02 = new Intent(this, AboutUsSecondActivity.class);
                itAgreement02.putExtra("POSITION", 2);
                startActivity(itAgreement02);
                break;
        }
    }

    private void accountLogin(String userName, String pwd) {
        // Each callback path closes this waiting view before doing anything else, so it never
        // stays on screen after a reply or a failure.
        WaitingView.getInstance().showWaitingView(this);

        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("password", pwd);

        // The call is asynchronous, and Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views and call finish directly.
        RetrofitHelper.getInstance().getServer().accountLogin(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();

                // Retrofit gives a null body for non-2xx HTTP replies, so those end here with the
                // generic failure toast.
                if (response.body() == null) {
                    showToast("登录失败");
                    return;
                }
                // A body without a "code" key falls through silently: no toast is shown and the
                // screen stays open.
                if (response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200)
                        showToast(response.body().get("msg").getAsString());
                    else {
                        // A missing or JSON-null "data" becomes an empty string, which the check
                        // below turns into the failure toast.
                        Configs.loginData = response.body().get("data") != null && !response.body().get("data").isJsonNull()
                                ? response.body().get("data").getAsString() : "";
                        if (Configs.loginData != null && !Configs.loginData.isEmpty()) {
                            // The token and the login type are written by two separate apply calls
                            // on the same "LOGIN" file. The type comes from
                            // LoginActivity.currLoginType, a static value.
                            LoginPhoneActivity.this.getSharedPreferences("LOGIN", MODE_PRIVATE)
                                    .edit().putString(Configs.SP_LAST_TOKEN, Configs.loginData)
                                    .apply();

                            LoginPhoneActivity.this.getSharedPreferences("LOGIN", MODE_PRIVATE)
                                    .edit().putInt("LAST_LOGIN", LoginActivity.currLoginType)
                                    .apply();

                            // Result code 1000 is set only on this success path. Every other exit
                            // leaves the default result.
                            setResult(1000);
                            finish();
                        } else
                            showToast("登录失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("登录失败");
            }
        });
    }

    @Override
    public void setAgreement(boolean isAgreement) {

    }

    /**
     * The icon is set from the old value before the flip. Starting from false, a tap shows
     * icon_check and makes isAgreement true.
     */
    public void setAgreement() {
        if (isAgreement) {
            iv_agreement.setImageResource(R.drawable.icon_uncheck);
        } else {
            iv_agreement.setImageResource(R.drawable.icon_check);
        }
        isAgreement = !isAgreement;
    }
}
