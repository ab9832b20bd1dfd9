/*
 * Gives the shell tests static helpers on top of AppTestBase: opening activities through
 * Robolectric's full lifecycle, clicking and typing into views, draining the main looper, and
 * reading the latest toast or dialog. Helpers that trigger UI work call idle() first, so posted
 * main-thread tasks run before the caller asserts. wechatAnswers packs a response into an intent
 * and checks that the entry activity finishes after handling it.
 */
package com.pro.backups.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.pro.backups.AppTestBase;
import com.pro.backups.utils.Configs;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the shell tests: fresh app state, driving screens, reading what they show. */
public abstract class ShellTestBase extends AppTestBase {

    static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(app(), c));
    }

    /**
     * setup() takes the activity through create, start, resume and visible before the instance is
     * returned.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Returns the controller instead of the activity, so a test can later call pause() and
     * resume() on the same instance.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup();
    }

    /**
     * idle() after the click runs whatever the click handler posted to the main looper.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * expected is the receiver of equals, so a null toast text compares false and the wait goes on
     * instead of throwing.
     */
    static void waitToast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Loads the logged-in user into Configs.userBean, as the Mine tab does. */
    static void loadUser() throws Exception {
        // Calls getUser synchronously on the test thread; the parsed JSON body is then mapped onto
        // UserBean by Gson.
        com.google.gson.JsonObject r = com.pro.backups.retrofit.RetrofitHelper.getInstance().getServer().getUser().execute().body();
        Configs.userBean = new com.google.gson.Gson().fromJson(r, com.pro.backups.bean.UserBean.class);
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Plays the WeChat app's answer (as the stand-in WeChat app does): delivers resp to a wxapi entry activity. */
    static void wechatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The response fields become extras, along with a sender package extra set to the WeChat
        // package name.
        Activity a = open(entry, new Intent(app(), entry).putExtras(b).putExtra("_mmessage_appPackage", "com.tencent.mm"));
        idle();
        // The entry activity must handle the response and finish within the same looper pass.
        assertEquals(true, a.isFinishing());
    }
}
