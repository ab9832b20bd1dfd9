/*
 * Runs the app from its launcher screen under Robolectric and prints the visible texts of each
 * screen it passes: guide, agreement dialog, WeChat login, phone binding (skipped), then the main
 * screen. Each step clicks a view, and then controllerFor builds the activity the previous screen
 * started, from its intent. It idles the main looper so that posted work and network replies are
 * handled before the texts are read. The test fails unless the flow ends on MainActivity.
 */
package com.pro.backups;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pro.backups.activity.GuideActivity;
import com.pro.backups.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The README's start command: runs the app from its launcher under Robolectric against the stand-in server and prints
 * what its first screens show: guide → agreement → login with the stand-in WeChat → bind phone (skipped) → Home.
 */
public class StartApp extends AppTestBase {

    @Test
    public void startFromLauncher() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // waitFor(() -> true) idles the main looper once and returns at once.
        waitFor(() -> true);
        show(guide.get());
        guide.get().findViewById(R.id.iv_jump).performClick();

        Activity splash = next(guide.get());
        // The agreement is read as the latest dialog shown once the started screen is built.
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("协议", agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.tv_right).performClick();

        // The login controller is kept so that the screen can be paused and resumed after the
        // WeChat reply screen has run.
        ActivityController<? extends Activity> login = controllerFor(splash);
        show(login.get());
        login.get().findViewById(R.id.iv_agreement).performClick();
        login.get().findViewById(R.id.lin_wx).performClick();
        next(login.get());                       // the stand-in WeChat answers through WXEntryActivity
        login.pause().resume();

        Activity binding = next(login.get());
        binding.findViewById(R.id.tv_jump_main).performClick();
        Activity main = next(binding);
        waitFor(() -> true);
        show(main);
        assertTrue(main instanceof MainActivity);
    }

    private static ActivityController<? extends Activity> controllerFor(Activity from) {
        Intent intent = nextStarted(from);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            waitFor(() -> true);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity next(Activity from) {
        return controllerFor(from).get();
    }

    private static void show(Activity activity) {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void show(String title, View root) {
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        System.out.println("== " + title + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, Set<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree. The set prints
        // repeated texts once, in layout order, and newlines become spaces so each screen prints
        // on one line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
