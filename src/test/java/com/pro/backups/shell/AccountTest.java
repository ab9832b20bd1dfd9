/*
 * Runs the login and account screens against the server reached through server():
 * phone-and-password login, registration, WeChat and QQ sign-in with a first-time phone binding,
 * and password reset by SMS code. Tests read the verification codes the server stored and type
 * them into the screen, then confirm the effect on the server by calling the login API directly.
 * Login state lives in the static Configs.loginData and in the LOGIN preferences; tests clear
 * loginData by hand to start logged out and check both after each sign-in. Screens that finish
 * with a result are checked through Robolectric shadows, and the result is handed back to
 * LoginActivity with receiveResult.
 */
package com.pro.backups.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BindingPhoneActivity;
import com.pro.backups.activity.ForgetPasswordActivity;
import com.pro.backups.activity.LoginActivity;
import com.pro.backups.activity.LoginPhoneActivity;
import com.pro.backups.activity.MainActivity;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Phone login, WeChat and QQ login, register, bind a phone, reset a password. */
public class AccountTest extends ShellTestBase {

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the app keeps its last token and its last login type in this
        // file.
        return app().getSharedPreferences("LOGIN", 0);
    }

    static ActivityController<LoginActivity> loginScreen() {
        // Each call starts a new LoginActivity, so one test can step through several login
        // screens.
        return start(LoginActivity.class, new Intent(app(), LoginActivity.class));
    }

    /** Fills phone, asks for the SMS code and types the code the stand-in SMS gateway sent. */
    static void smsCode(android.app.Activity a, String phone) {
        type(a, R.id.et_phone, phone);
        click(a, R.id.tv_send);
        // The code is read only after the server has recorded one and the send button has gone
        // disabled.
        waitFor(() -> server().getStore().getSmsCode(phone) != null && !a.findViewById(R.id.tv_send).isEnabled());
        type(a, R.id.et_code, server().getStore().getSmsCode(phone));
    }

    static boolean canLogin(String phone, String pwd) throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("username", phone);
        m.put("password", pwd);
        // Calls the login API synchronously, without the screens, so the result reflects only what
        // the server accepts.
        JsonObject r = RetrofitHelper.getInstance().getServer().accountLogin(JSONUtils.generateRequestBody(m)).execute().body();
        // Only code 200 counts as a successful login.
        return r.get("code").getAsInt() == 200;
    }

    @Test
    public void phoneLoginChecksItsFieldsThenOpensHome() throws Exception {
        // The account's working password is secret1, as the later login shows.
        String phone = registerAndLogin();
        // Clearing the static token makes the app treat the user as logged out.
        Configs.loginData = "";
        LoginActivity login = loginScreen().get();
        click(login, R.id.lin_phone);
        // The phone login screen is started for a result; its intent is kept so the result can be
        // handed back later.
        Intent i = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginPhoneActivity p = open(LoginPhoneActivity.class, i);
        type(p, R.id.et_phone, phone);
        type(p, R.id.et_password, "wrong1");
        // The agreement check runs before any network call, so its toast is there at once without
        // waiting.
        click(p, R.id.tv_sure);
        assertEquals("请勾选协议和隐私", toast());
        click(p, R.id.iv_agreement);
        click(p, R.id.tv_sure);
        waitToast("密码错误");
        type(p, R.id.et_password, "secret1");
        click(p, R.id.tv_sure);
        waitFor(p::isFinishing);
        // 1000 is the success result that LoginActivity reacts to below.
        assertEquals(1000, shadowOf(p).getResultCode());
        assertEquals(Configs.loginData, prefs().getString(Configs.SP_LAST_TOKEN, ""));
        assertEquals(LoginActivity.LOGIN_TYPE_PHONE, prefs().getInt(Configs.SP_LAST_LOGIN, -1));

        // Handing back 1000 makes LoginActivity start MainActivity with CLEAR_TASK and finish
        // itself.
        shadowOf(login).receiveResult(i, 1000, null);
        Intent main = nextStarted(login, MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithItsChecks_thenALoginStartedWithoutResultStillEndsOnHome() throws Exception {
        ActivityController<LoginActivity> c = loginScreen();
        LoginPhoneActivity p = open(LoginPhoneActivity.class);
        click(p, R.id.tv_register);
        Intent reg = nextStarted(p, BindingPhoneActivity.class);
        // TYPE 1 is the register variant; the binding after a third-party login uses 2.
        assertEquals(1, reg.getIntExtra("TYPE", 0));
        BindingPhoneActivity b = open(BindingPhoneActivity.class, reg);
        assertEquals("新用户注册", text(b, R.id.tv_title));
        // Checks run in order: empty phone, then mismatched passwords, then the agreement box.
        click(b, R.id.tv_sure);
        assertEquals("请输入手机号码", toast());
        String phone = newPhone();
        smsCode(b, phone);
        type(b, R.id.et_password, "abc123");
        type(b, R.id.et_password02, "abc124");
        click(b, R.id.tv_sure);
        assertEquals("两次密码不一致", toast());
        type(b, R.id.et_password02, "abc123");
        click(b, R.id.tv_sure);
        assertEquals("请勾选协议和隐私", toast());
        click(b, R.id.iv_agreement);
        click(b, R.id.tv_sure);
        waitToast("注册成功");
        nextStarted(b, LoginActivity.class);
        assertTrue(canLogin(phone, "abc123"));

        // "已有账号？去登录" on the register screen opens the phone login without a result
        BindingPhoneActivity b2 = open(BindingPhoneActivity.class, reg);
        click(b2, R.id.tv_jump_login);
        LoginPhoneActivity p2 = open(LoginPhoneActivity.class, nextStarted(b2, LoginPhoneActivity.class));
        type(p2, R.id.et_phone, phone);
        type(p2, R.id.et_password, "abc123");
        click(p2, R.id.iv_agreement);
        click(p2, R.id.tv_sure);
        // No result returns to LoginActivity here; pausing and resuming it lets it see the new
        // login and still open MainActivity.
        waitFor(p2::isFinishing);
        c.pause().resume();
        nextStarted(c.get(), MainActivity.class);
    }

    @Test
    public void weChatLogin_firstTimeBindsAPhone_cancelSaysSo() throws Exception {
        ActivityController<LoginActivity> c = loginScreen();
        LoginActivity l = c.get();
        click(l, R.id.lin_wx);
        // The agreement is checked before WeChat is contacted.
        assertEquals("请勾选协议和隐私", toast());
        click(l, R.id.iv_agreement);
        click(l, R.id.lin_wx);
        // the stand-in WeChat app answers through WXEntryActivity
        open(WXEntryActivity.class, nextStarted(l, WXEntryActivity.class));
        // The answer changed Configs.weChatLoginResult from -1000.
        assertNotEquals("-1000", Configs.weChatLoginResult);
        // LoginActivity acts on the WeChat answer when it resumes.
        c.pause().resume();
        Intent bind = nextStarted(l, BindingPhoneActivity.class);
        assertEquals(2, bind.getIntExtra("TYPE", 0));
        assertFalse(Configs.loginData.isEmpty());
        // The first-time flag is now false, so the next WeChat login skips the binding.
        assertFalse(prefs().getBoolean(Configs.SP_LOGIN_FIRST_FOR_WX, true));
        assertEquals(LoginActivity.LOGIN_TYPE_WX, prefs().getInt(Configs.SP_LAST_LOGIN, -1));

        // bind the new WeChat account to a phone
        BindingPhoneActivity b = open(BindingPhoneActivity.class, bind);
        // The binding variant hides the password fields, so only phone and code are entered.
        assertEquals(View.GONE, b.findViewById(R.id.lin_password).getVisibility());
        String phone = newPhone();
        smsCode(b, phone);
        click(b, R.id.tv_sure);
        waitToast("绑定成功");
        nextStarted(b, LoginActivity.class);
        // The user stored for this phone now carries a key starting with wx:, tying the WeChat
        // identity to it.
        assertTrue(server().getStore().findUser(phone).authKeys.iterator().next().startsWith("wx:"));

        // the same WeChat signs in again: no bind screen, and the account bound to that phone
        ActivityController<LoginActivity> again = loginScreen();
        click(again.get(), R.id.iv_agreement);
        click(again.get(), R.id.lin_wx);
        open(WXEntryActivity.class, nextStarted(again.get(), WXEntryActivity.class));
        again.pause().resume();
        // The second WeChat login goes straight to MainActivity, and the API's current user is the
        // phone-bound account.
        nextStarted(again.get(), MainActivity.class);
        JsonObject me = RetrofitHelper.getInstance().getServer().getUser().execute().body();
        assertEquals(phone, me.getAsJsonObject("data").get("username").getAsString());

        // a user who backs out of WeChat is told so
        ActivityController<LoginActivity> c2 = loginScreen();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // -2 is the WeChat SDK's user-cancelled error code.
        cancelled.errCode = -2;
        wechatAnswers(WXEntryActivity.class, cancelled);
        c2.pause().resume();
        assertEquals("微信登录取消", toast());
        // Cancelling starts no further screen.
        assertNull(shadowOf(c2.get()).getNextStartedActivity());
    }

    @Test
    public void qqLogin_firstTimeBindsAPhone_laterOpensHome() {
        LoginActivity l = loginScreen().get();
        click(l, R.id.iv_agreement);
        click(l, R.id.lin_qq);
        // The click alone reaches binding with TYPE 2 and records QQ as the last login type.
        assertEquals(2, nextStarted(l, BindingPhoneActivity.class).getIntExtra("TYPE", 0));
        assertEquals(LoginActivity.LOGIN_TYPE_QQ, prefs().getInt(Configs.SP_LAST_LOGIN, -1));
        String first = Configs.loginData;

        LoginActivity again = loginScreen().get();
        // A new login screen starts with an empty token, so the second QQ login must obtain a new
        // one.
        assertEquals("", Configs.loginData);
        click(again, R.id.iv_agreement);
        click(again, R.id.lin_qq);
        nextStarted(again, MainActivity.class);
        // A token different from the first shows a new sign-in took place.
        assertNotEquals(first, Configs.loginData);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String phone = registerAndLogin();
        // Log out in memory only, so the reset runs for a logged-out user.
        Configs.loginData = "";
        LoginPhoneActivity p = open(LoginPhoneActivity.class);
        click(p, R.id.tv_forget);
        ForgetPasswordActivity f = open(ForgetPasswordActivity.class, nextStarted(p, ForgetPasswordActivity.class));
        smsCode(f, phone);
        type(f, R.id.et_password, "newpass1");
        // Mismatched passwords are refused before any request.
        type(f, R.id.et_password02, "newpass2");
        click(f, R.id.tv_sure);
        assertEquals("两次密码不一致", toast());
        type(f, R.id.et_password02, "newpass1");
        click(f, R.id.tv_sure);
        waitToast("密码修改成功");
        nextStarted(f, LoginActivity.class);
        assertTrue(canLogin(phone, "newpass1"));
        // The old password secret1 no longer works.
        assertFalse(canLogin(phone, "secret1"));
    }
}
