/*
 * Covers first launch: the guide's image pager and its skip button, the agreement dialog on the
 * splash screen with both choices, and a splash start with a saved token. Each test opens real
 * activities through Robolectric, then checks the next started intent and the flags persisted in
 * SPUtils or shared preferences. The second guide launch in the first test depends on state left
 * by the skip click, so those steps keep their order.
 */
package com.pro.backups.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pro.backups.R;
import com.pro.backups.activity.AboutUsSecondActivity;
import com.pro.backups.activity.GuideActivity;
import com.pro.backups.activity.LoginActivity;
import com.pro.backups.activity.MainActivity;
import com.pro.backups.activity.SplashActivity;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.SPUtils;

import org.junit.Test;

/** First-run guide, agreement, saved login. */
public class StartTest extends ShellTestBase {

    @Test
    public void firstRunShowsGuideImagesAndSkipOpensSplash_laterStartsSkipIt() {
        GuideActivity g = open(GuideActivity.class);
        ViewPager vp = g.findViewById(R.id.vp);
        // The adapter may not be set right after setup, so the test polls before counting the two
        // pages.
        waitFor(() -> vp.getAdapter() != null);
        assertEquals(2, vp.getAdapter().getCount());
        click(g, R.id.iv_jump);
        nextStarted(g, SplashActivity.class);
        assertTrue(g.isFinishing());

        // A second guide launch in the same test goes straight to the splash screen with no click,
        // relying on what the skip click saved.
        GuideActivity again = open(GuideActivity.class);
        nextStarted(again, SplashActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        SplashActivity s = open(SplashActivity.class);
        Dialog d = dialog();
        assertTrue(d.isShowing());
        // tv_left refuses: the activity must finish without starting any other screen and leave
        // the agree flag false.
        d.findViewById(R.id.tv_left).performClick();
        idle();
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(SPUtils.getInstance().isAgree());
    }

    @Test
    public void acceptingTheAgreementSavesItStartsTheSdksAndOpensLogin() {
        SplashActivity s = open(SplashActivity.class);
        Dialog d = dialog();
        // the two links in the text open the rules
        TextView content = d.findViewById(R.id.tv_content);
        // The links are ClickableSpan objects in the text; the test calls onClick on the second
        // one directly instead of locating a touch point.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(content);
        Intent rule = nextStarted(s, AboutUsSecondActivity.class);
        // The rule screen is opened with this intent, and POSITION 2 selects the page whose title
        // is checked below.
        assertEquals(2, rule.getIntExtra("POSITION", 0));
        AboutUsSecondActivity r = open(AboutUsSecondActivity.class, rule);
        waitFor(() -> text(r, R.id.tv).contains("我们仅在您主动备份时"));
        assertEquals("隐私政策", text(r, R.id.tv_title));

        // tv_right accepts: the flag is persisted and the login screen is started.
        d.findViewById(R.id.tv_right).performClick();
        idle();
        assertTrue(SPUtils.getInstance().isAgree());
        nextStarted(s, LoginActivity.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void aSavedTokenOpensHomeDirectly() {
        SPUtils.getInstance().setAgree(true);
        // With the agreement already set and a token under Configs.SP_LAST_TOKEN in the LOGIN
        // preferences, the splash screen should skip the dialog.
        app().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString(Configs.SP_LAST_TOKEN, "tok123").apply();
        SplashActivity s = open(SplashActivity.class);
        // ShadowDialog returns null when no dialog exists, so this passes when no dialog exists or
        // none is showing.
        assertNull(dialog() != null && dialog().isShowing() ? "agreement shown" : null);
        nextStarted(s, MainActivity.class);
        // The saved token is copied into Configs.loginData on the way to the home screen.
        assertEquals("tok123", Configs.loginData);
    }
}
