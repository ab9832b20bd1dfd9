/*
 * Exercises the Mine tab of MainActivity and the screens it leads to: profile and advert banner,
 * settings (log out, delete account, change phone and password), forced re-login on a rejected
 * token, About with its rules page and update download, and sharing by link, WeChat and QR code.
 * Most tests register and log in first, open the tab with mineTab, and look up views under mine()
 * so that ids do not resolve to Home's views. Dialogs are confirmed with confirm(). SetActivity's
 * result codes 1001 and 1002 are read from its shadow, and 1001 is handed to MainActivity where
 * its reaction matters.
 */
package com.pro.backups.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pro.backups.R;
import com.pro.backups.activity.AboutUsActivity;
import com.pro.backups.activity.AboutUsSecondActivity;
import com.pro.backups.activity.BindingPhoneNumActivity;
import com.pro.backups.activity.CodeShareActivity;
import com.pro.backups.activity.LoginActivity;
import com.pro.backups.activity.MainActivity;
import com.pro.backups.activity.ModifyPasswordActivity;
import com.pro.backups.activity.SetActivity;
import com.pro.backups.activity.WebViewActivity;
import com.pro.backups.utils.Configs;
import com.youth.banner.Banner;

import org.junit.Test;

import java.io.File;

/** Settings, forced re-login, the Mine tab, About and update, sharing. */
public class MineTest extends ShellTestBase {

    static MainActivity mineTab(String phone) {
        MainActivity m = open(MainActivity.class);
        click(m, R.id.lin_03);
        // The name is 用户 plus the phone from index 7 on; for 13900000002 that is 用户0002. Seeing it
        // means the profile request has returned.
        waitFor(() -> text(mine(m), R.id.tv_name).equals("用户" + phone.substring(7)));
        return m;
    }

    /** The Mine tab's own views (Home has views with the same ids). */
    static View mine(MainActivity m) {
        // Finds the fragment by its class name used as tag; its root view limits the lookups to
        // the tab.
        return m.getSupportFragmentManager().findFragmentByTag(com.pro.backups.fragment.MineFragment.class.getName()).getView();
    }

    static void confirm() {
        // Clicks the current dialog's confirm button, then idle() so queued work runs before the
        // caller asserts.
        Dialog d = dialog();
        d.findViewById(R.id.tv_sure).performClick();
        idle();
    }

    @Test
    public void mineShowsProfileAndBanner_anAdvertOpensItsPage() throws Exception {
        String phone = registerAndLogin();
        MainActivity m = mineTab(phone);
        int id = server().getStore().findUser(phone).userId;
        // tv_phone shows the server's user id rather than the number, and the VIP icon stays
        // hidden for a new account.
        assertEquals("用户ID:" + id, text(mine(m), R.id.tv_phone));
        assertEquals(View.GONE, mine(m).findViewById(R.id.iv_vip).getVisibility());
        Banner banner = mine(m).findViewById(R.id.banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        View page = ((ViewGroup) banner.getChildAt(0));
        // The page is measured and laid out at 800 by 300 by hand before its first child is
        // clicked, because no layout pass has given it a size here.
        page.measure(800, 300);
        page.layout(0, 0, 800, 300);
        ((ViewGroup) page).getChildAt(0).performClick();
        Intent web = nextStarted(m, WebViewActivity.class);
        // The advert opens a WebViewActivity whose URL ends with /share.html and whose title is
        // 广告.
        assertTrue(web.getStringExtra("URL").endsWith("/share.html"));
        WebViewActivity w = open(WebViewActivity.class, web);
        assertEquals("广告", text(w, R.id.tv_title));
    }

    @Test
    public void logOutFromSettingsReturnsToLogin() throws Exception {
        String phone = registerAndLogin();
        MainActivity m = mineTab(phone);
        mine(m).findViewById(R.id.rel_07).performClick();
        // rel_07 opens settings for a result, whose intent is kept to hand the result back.
        Intent set = shadowOf(m).getNextStartedActivityForResult().intent;
        SetActivity s = open(SetActivity.class, set);
        assertEquals(phone, text(s, R.id.tv_phone));
        click(s, R.id.tv_logout);
        // Confirming logout finishes SetActivity with 1001 and clears the static token and user.
        confirm();
        assertTrue(s.isFinishing());
        assertEquals(1001, shadowOf(s).getResultCode());
        assertEquals("", Configs.loginData);
        assertNull(Configs.userBean);
        // The default x would come back if the key were removed, so this shows the stored token
        // was set to the empty string.
        assertEquals("", app().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString(Configs.SP_LAST_TOKEN, "x"));
        // Handing back 1001 makes MainActivity open login and finish.
        shadowOf(m).receiveResult(set, 1001, null);
        nextStarted(m, LoginActivity.class);
        assertTrue(m.isFinishing());
    }

    @Test
    public void deleteTheAccountFromSettings() throws Exception {
        String phone = registerAndLogin();
        SetActivity s = open(SetActivity.class);
        click(s, R.id.rel_delete);
        confirm();
        waitFor(s::isFinishing);
        // Deleting removes the user on the server, clears the token and also finishes with 1001.
        assertEquals("账号已注销", toast());
        assertEquals(1001, shadowOf(s).getResultCode());
        assertNull(server().getStore().findUser(phone));
        assertEquals("", Configs.loginData);
    }

    @Test
    public void changePasswordAndBindAnotherPhoneFromSettings() throws Exception {
        String phone = registerAndLogin();
        // The id is kept to show the new phone lands on the same account.
        int id = server().getStore().findUser(phone).userId;
        SetActivity s = open(SetActivity.class);
        click(s, R.id.rel_phone);
        Intent bind = shadowOf(s).getNextStartedActivityForResult().intent;
        BindingPhoneNumActivity b = open(BindingPhoneNumActivity.class, bind);
        String other = newPhone();
        AccountTest.smsCode(b, other);
        click(b, R.id.tv_sure);
        waitFor(b::isFinishing);
        assertEquals(id, server().getStore().findUser(other).userId);
        // SetActivity answers the returned result (here 0) by setting its own result to 1002.
        shadowOf(s).receiveResult(bind, 0, null);
        assertEquals(1002, shadowOf(s).getResultCode());

        click(s, R.id.rel_password);
        ModifyPasswordActivity p = open(ModifyPasswordActivity.class, nextStarted(s, ModifyPasswordActivity.class));
        // The password change is verified by a code sent to the newly bound number.
        AccountTest.smsCode(p, other);
        type(p, R.id.et_password, "changed1");
        type(p, R.id.et_password02, "changed1");
        click(p, R.id.tv_sure);
        waitToast("密码修改成功");
        nextStarted(p, LoginActivity.class);
        assertTrue(AccountTest.canLogin(other, "changed1"));
    }

    @Test
    public void anExpiredLoginSendsTheUserBackToLogin() {
        // A token the server rejects, so MainActivity should drop the user back to login.
        Configs.loginData = "expired-token";
        MainActivity m = open(MainActivity.class);
        waitFor(m::isFinishing);
        assertEquals("用户已过期，请重新登录", toast());
        assertEquals("", Configs.loginData);
        Intent i;
        // Other activities may be started before the login screen; they are skipped until
        // LoginActivity appears or none remain.
        do {
            i = shadowOf(m).getNextStartedActivity();
        } while (i != null && !LoginActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheRulesAndANewerVersionDownloadsAndInstalls() {
        AboutUsActivity a = open(AboutUsActivity.class);
        click(a, R.id.rel_03);
        Intent rule = nextStarted(a, AboutUsSecondActivity.class);
        // POSITION 1 selects the rules text on the second About page.
        assertEquals(1, rule.getIntExtra("POSITION", 0));
        AboutUsSecondActivity r = open(AboutUsSecondActivity.class, rule);
        waitFor(() -> text(r, R.id.tv).contains("欢迎使用手机备份"));

        click(a, R.id.rel_04);
        // The update dialog shows only after the version check returns, so the test waits until it
        // is showing with its confirm button.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_sure) != null);
        // The release notes are in the tv view inside the dialog's content.
        assertTrue(text(dialog().findViewById(android.R.id.content), R.id.tv).contains("优化备份速度"));
        confirm();
        // Confirming downloads the apk into the cache as new_version.apk and then starts a view
        // intent with the package-archive type.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(com.pro.backups.utils.FileUtils.getCacheFilePath(), "new_version.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void shareTheAppByQrCodeAndLink() throws Exception {
        String phone = registerAndLogin();
        MainActivity m = mineTab(phone);
        // The share click is repeated on each poll until a dialog with lin_link is showing.
        waitFor(() -> {
            mine(m).findViewById(R.id.rel_04).performClick();
            return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.lin_link) != null;
        });
        dialog().findViewById(R.id.lin_link).performClick();
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts a URL ending in /share.html on the clipboard.
        assertTrue(cm.getText().toString().endsWith("/share.html"));

        // WeChat: the web page goes to the (stand-in) WeChat app, which answers through WXEntryActivity
        mine(m).findViewById(R.id.rel_04).performClick();
        dialog().findViewById(R.id.lin_wx).performClick();
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent wx = nextStarted(m, com.pro.backups.wxapi.WXEntryActivity.class);
        // Command type 2 is the WeChat SDK's send-message command.
        assertEquals(2, wx.getIntExtra("_wxapi_command_type", 0));

        mine(m).findViewById(R.id.rel_04).performClick();
        dialog().findViewById(R.id.lin_code).performClick();
        Intent code = nextStarted(m, CodeShareActivity.class);
        CodeShareActivity c = open(CodeShareActivity.class, code);
        // save(null) writes the QR image; the toast is 已保存到 and a space (5 characters), followed
        // by the path, and that file must be non-empty.
        c.save(null);
        assertTrue(toast().startsWith("已保存到 "));
        assertTrue(new File(toast().substring(5)).length() > 0);
        c.sendQQ(null); // QQ gets the QR image (in the public Pictures folder) as a content URI
        Intent qq = shadowOf(c).getNextStartedActivity();
        // The intent names the QQ package as its component and passes the image as a content URI
        // rather than a file path.
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals("content", ((android.net.Uri) qq.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
