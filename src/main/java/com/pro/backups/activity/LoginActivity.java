/*
 * Lets the user sign in by phone, WeChat or QQ. Each successful path stores the server token in
 * Configs.loginData and SharedPreferences, then leaves for the home screen. Phone login runs in
 * LoginPhoneActivity and reports back through onActivityResult, or through onResume when that page
 * saved a token itself. A WeChat code arrives through Configs.weChatLoginResult, and onResume
 * reads and resets it before getWXToken, getWeiXinUserInfo and authLogin run as a chain of async
 * calls. QQ results reach qqListener, which calls authLogin directly; isLeaving keeps goMain from
 * navigating twice.
 */
package com.pro.backups.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.retrofit.RetrofitHelperForWX;
import com.pro.backups.retrofit.URLConst;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录方式选择：手机号登录、微信登录、QQ登录。
 * 打开本页即表示需要重新登录，会先清掉上一次的登录信息；任何方式登录成功后进入首页。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are written under Configs.SP_LAST_LOGIN by onAuthLogin. NONE is the state
     * before any login button is tapped.
     */
    public static final int LOGIN_TYPE_NONE = 0;
    public static final int LOGIN_TYPE_PHONE = 1;
    public static final int LOGIN_TYPE_WX = 2;
    public static final int LOGIN_TYPE_QQ = 3;

    /**
     * 当前正在进行的登录方式，登录成功后保存到 LOGIN/LAST_LOGIN
     */
    public static int currLoginType = LOGIN_TYPE_NONE;

    /**
     * Request code for LoginPhoneActivity. onActivityResult treats result code 1000 under this
     * request as a successful phone login.
     */
    private static final int REQUEST_PHONE_LOGIN = 1000;

    private LinearLayout lin_phone, lin_wx, lin_qq;
    public ImageView iv_agreement;
    /**
     * Starts unchecked and gates the WeChat and QQ buttons in onClick; setAgreement toggles it.
     */
    public boolean isAgreement = false;
    private TextView tv_agreement01, tv_agreement02;

    /**
     * Created anew on each QQ attempt in loginQQ; onActivityResult forwards data to the SDK only
     * once it is non-null.
     */
    private Tencent mTencent;
    /**
     * 已经进入首页或绑定页，防止 onActivityResult 与 onResume 重复跳转
     */
    private boolean isLeaving = false;

    /**
     * Clicks are wired first, then the previous session is cleared, so no earlier token survives
     * opening this page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        lin_phone = findViewById(R.id.lin_phone);
        lin_wx = findViewById(R.id.lin_wx);
        lin_qq = findViewById(R.id.lin_qq);
        iv_agreement = findViewById(R.id.iv_agreement);
        tv_agreement01 = findViewById(R.id.tv_agreement01);
        tv_agreement02 = findViewById(R.id.tv_agreement02);

        lin_phone.setOnClickListener(this);
        lin_wx.setOnClickListener(this);
        lin_qq.setOnClickListener(this);
        iv_agreement.setOnClickListener(this);
        tv_agreement01.setOnClickListener(this);
        tv_agreement02.setOnClickListener(this);

        clearSession();
    }

    /**
     * 清除上一次的登录信息（内存和本地保存的 token）
     */
    private void clearSession() {
        Configs.loginData = "";
        Configs.userBean = null;
        Configs.menuList.clear();
        Configs.contactBeanList.clear();
        // Blanking SP_LAST_TOKEN makes SplashActivity.goNext send the next launch to this page
        // instead of MainActivity.
        getSharedPreferences(Configs.SP_NAME_FOR_LOGIN, Context.MODE_PRIVATE).edit().putString(Configs.SP_LAST_TOKEN, "").apply();
        // -1000 is the "nothing pending" marker that onResume skips, so a stale WeChat result is
        // not replayed.
        Configs.weChatLoginResult = "-1000";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_phone:
                // Records the type before opening the phone page; its outcome comes back under
                // REQUEST_PHONE_LOGIN.
                currLoginType = LOGIN_TYPE_PHONE;
                startActivityForResult(new Intent(this, LoginPhoneActivity.class), REQUEST_PHONE_LOGIN);
                break;
            case R.id.lin_wx:
                // WeChat and QQ stop here with a toast until the agreement box is checked.
                if (!isAgreement) {
                    showToast("请勾选协议和隐私");
                    return;
                }
                loginWx();
                break;
            case R.id.lin_qq:
                if (!isAgreement) {
                    showToast("请勾选协议和隐私");
                    return;
                }
                loginQQ();
                break;
            case R.id.iv_agreement:
                setAgreement();
                break;
            case R.id.tv_agreement01:
                Intent itAgreement = new Intent(this, AboutUsSecondActivity.class);
                // POSITION tells AboutUsSecondActivity which agreement link was tapped: 1 here, 2
                // for the second link.
                itAgreement.putExtra("POSITION", 1);
                startActivity(itAgreement);
                break;
            case R.id.tv_agreement02:
                Intent itAgreement02 = new Intent(this, AboutUsSecondActivity.class);
                itAgreement02.putExtra("POSITION", 2);
                startActivity(itAgreement02);
                break;
            default:
                break;
        }
    }

    /**
     * 勾选/取消勾选协议，图标显示新的状态
     */
    public void setAgreement() {
        // The icon is chosen from the old value before flipping: false shows icon_check, then
        // becomes true.
        if (isAgreement) {
            iv_agreement.setImageResource(R.drawable.icon_uncheck);
        } else {
            iv_agreement.setImageResource(R.drawable.icon_check);
        }
        isAgreement = !isAgreement;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 手机号登录页在没有 startActivityForResult 的情况下打开（注册、找回密码之后）也会保存 token，
        // 回到这里时已有登录信息就直接进入首页
        if (!TextUtils.isEmpty(Configs.loginData)) {
            goMain();
            return;
        }
        // 微信授权结果：-1000 没有待处理的结果，null 用户取消或拒绝，其他为授权 code
        String wxResult = Configs.weChatLoginResult;
        // Reset before handling, so a later onResume (for example after returning from another
        // page) does not exchange the same code twice.
        Configs.weChatLoginResult = "-1000";
        if (wxResult == null) {
            showToast("微信登录取消");
        } else if (!"-1000".equals(wxResult)) {
            getWXToken(wxResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands QQ login results to the SDK, which calls qqListener; mTencent stays null until
        // loginQQ has run.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1000 from the phone page counts as success; any other result leaves the
        // user on this page.
        if (requestCode == REQUEST_PHONE_LOGIN && resultCode == 1000) {
            goMain();
        }
    }

    /**
     * 进入首页，清掉之前留在任务栈中的页面
     */
    private void goMain() {
        // Makes repeat calls no-ops, for example when onActivityResult and onResume both see a
        // finished login.
        if (isLeaving) {
            return;
        }
        isLeaving = true;
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this page and any earlier ones, so Back from
        // MainActivity does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ------------------------------------------------------------------ 微信登录

    private void loginWx() {
        currLoginType = LOGIN_TYPE_WX;
        // The WeChat API is created and registered with Configs.AppIDForWX on each tap.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Configs.AppIDForWX, true);
        api.registerApp(Configs.AppIDForWX);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "backups_wx_login";
        // 授权结果由微信回调 WXEntryActivity，保存在 Configs.weChatLoginResult，回到本页时在 onResume 处理
        if (!api.sendReq(req)) {
            Log.e("herb", "微信登录请求未发出");
            showToast("您还没有安装微信");
        }
    }

    /**
     * 用授权 code 换取 access_token 和 openid
     */
    private void getWXToken(String code) {
        // The waiting view opened here stays up through getWeiXinUserInfo and authLogin; each
        // failure branch along the chain closes it.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("appid", Configs.AppIDForWX);
        map.put("secret", Configs.AppSecretForWX);
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        RetrofitHelperForWX.getInstance(URLConst.BASE_URL_FOR_WX).getServer().getWXToken(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // access_token and openid must both be present. A null body, which Retrofit gives
                // for a non-2xx reply, falls into the failure branch.
                if (body != null && body.has("access_token") && body.has("openid")) {
                    getWeiXinUserInfo(body.get("access_token").getAsString(), body.get("openid").getAsString());
                } else {
                    WaitingView.getInstance().closeWaitingView();
                    Log.e("herb", "微信获取token失败>" + body);
                    showToast("微信登录失败");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("微信登录失败");
            }
        });
    }

    /**
     * 获取微信用户的昵称和头像，然后登录
     */
    private void getWeiXinUserInfo(String accessToken, String openid) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openid);
        RetrofitHelperForWX.getInstance(URLConst.BASE_URL_FOR_WX).getServer().getWeiXinUserInfo(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Only openid is required in this reply. unionid, nickname and headimgurl are
                // optional and become empty strings through getString.
                if (body != null && body.has("openid")) {
                    Map<String, String> login = new HashMap<>();
                    // Type 1 marks WeChat for authLogin; QQ sends 2. The openid and token sent
                    // here come from getWXToken, not from this reply.
                    login.put("type", "1");
                    login.put("openid", openid);
                    login.put("accessToken", accessToken);
                    login.put("unionid", getString(body, "unionid"));
                    login.put("nickName", getString(body, "nickname"));
                    login.put("avatar", getString(body, "headimgurl"));
                    login.put("originate", Configs.UPPER_PLATFORM);
                    // SP_LOGIN_FIRST_FOR_WX lets onAuthLogin detect the first WeChat login.
                    authLogin(login, Configs.SP_LOGIN_FIRST_FOR_WX);
                } else {
                    WaitingView.getInstance().closeWaitingView();
                    Log.e("herb", "微信获取用户信息失败>" + body);
                    showToast("微信登录失败");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("微信登录失败");
            }
        });
    }

    /**
     * Returns "" for a missing key or a JSON null, so {"unionid":null} gives "" and these map
     * entries are never null.
     */
    private static String getString(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    // ------------------------------------------------------------------ QQ登录

    private void loginQQ() {
        currLoginType = LOGIN_TYPE_QQ;
        // Creates a new Tencent instance per tap. The "all" scope is passed to the SDK, and the
        // result returns through onActivityResult to qqListener.
        mTencent = Tencent.createInstance(Configs.AppIDForQQ, getApplicationContext());
        mTencent.login(this, "all", qqListener);
    }

    /**
     * Initialized as a field at construction, so it exists before onActivityResult can pass it to
     * the SDK.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                // A failed cast or a missing key lands in the catch, which shows a toast without
                // ever opening the waiting view.
                JSONObject json = (JSONObject) response;
                String openid = json.getString("openid");
                String accessToken = json.getString("access_token");
                mTencent.setOpenId(openid);
                // optString yields an empty string when expires_in is absent.
                mTencent.setAccessToken(accessToken, json.optString("expires_in"));
                // The waiting view opens only after the response has parsed; authLogin closes it.
                WaitingView.getInstance().showWaitingView(LoginActivity.this);
                Map<String, String> login = new HashMap<>();
                login.put("type", "2");
                login.put("openid", openid);
                login.put("accessToken", accessToken);
                login.put("originate", Configs.UPPER_PLATFORM);
                authLogin(login, Configs.SP_LOGIN_FIRST_FOR_QQ);
            } catch (Exception e) {
                Log.e("herb", "QQ登录结果异常 " + e.getMessage());
                showToast("QQ登录失败");
            }
        }

        @Override
        public void onError(UiError e) {
            Log.e("herb", "QQ登录失败 " + e.errorCode + " " + e.errorMessage);
            showToast("QQ登录失败");
        }

        @Override
        public void onCancel() {
            showToast("QQ登录取消");
        }
    };

    // ------------------------------------------------------------------ 第三方登录

    /**
     * 第三方账号登录，得到 token 后与手机号登录一样保存；该方式第一次登录时去绑定手机号
     */
    private void authLogin(Map<String, String> map, String firstKey) {
        // Expects a body with code, msg and data. Code 200 with a non-empty string in data is the
        // session token.
        RetrofitHelper.getInstance().getServer().authLogin(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The waiting view is closed on every reply, before the body is examined.
                WaitingView.getInstance().closeWaitingView();
                runOnUiThread(() -> {
                    JsonObject body = response.body();
                    if (body == null || !body.has("code")) {
                        showToast("登录失败");
                    } else if (body.get("code").getAsInt() != 200) {
                        // For any code other than 200, the server's msg text is shown.
                        showToast(body.get("msg").getAsString());
                    } else {
                        // A missing or JSON-null data yields "", which is then reported as a
                        // failed login.
                        String token = body.has("data") && !body.get("data").isJsonNull() ? body.get("data").getAsString() : "";
                        if (token.isEmpty()) {
                            showToast("登录失败");
                            return;
                        }
                        onAuthLogin(token, firstKey);
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("登录失败");
            }
        });
    }

    /**
     * The first-login flag is read before false is written. The first login with a provider
     * therefore sees true (the default when absent), and later logins see false.
     */
    private void onAuthLogin(String token, String firstKey) {
        Configs.loginData = token;
        SharedPreferences preferences = getSharedPreferences(Configs.SP_NAME_FOR_LOGIN, MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean(firstKey, true);
        // Saves the token and login type, so SplashActivity opens MainActivity directly on the
        // next launch.
        preferences.edit()
                .putString(Configs.SP_LAST_TOKEN, token)
                .putInt(Configs.SP_LAST_LOGIN, currLoginType)
                .putBoolean(firstKey, false)
                .apply();
        if (isFirst) {
            // 第一次用该方式登录，先绑定手机号
            isLeaving = true;
            Intent intent = new Intent(this, BindingPhoneActivity.class);
            intent.putExtra("TYPE", 2);
            startActivity(intent);
            finish();
        } else {
            goMain();
        }
    }
}
