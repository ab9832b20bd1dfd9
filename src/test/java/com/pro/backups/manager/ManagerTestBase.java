package com.pro.backups.manager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pro.backups.AppTestBase;
import com.pro.backups.FakeDevice;
import com.pro.backups.R;
import com.pro.backups.activity.MainActivity;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Backups made through the app's own upload call, then the Manager tab opened inside MainActivity. */
public abstract class ManagerTestBase extends AppTestBase {
    static final String[] PERMS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
    static final String[] LABELS = {"联系人", "短信", "照片", "通话记录", "文档", "音频", "应用", "视频", "微信文件", "QQ文件"};

    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FakeDevice contactsProvider, callProvider;
    protected ManagerFragment fragment;

    @Before
    public void resetAppState() throws Exception {
        app = app();
        RuntimeEnvironment.setQualifiers("w400dp-h2400dp");
        // Configs, the database managers and the like are reset by AppTestBase; this static is the Manager tab's own
        ManagerFragment.isManagerMode = false;
        contactsProvider = FakeDevice.install("com.android.contacts");
        FakeDevice.install("sms");
        callProvider = FakeDevice.install("call_log");
        FakeDevice.install("media");
        phone = registerAndLogin();
    }

    protected void grantAll() {
        grant(PERMS);
    }

    /** The device's shared storage root, as the app sees it. */
    protected static String ext() {
        try {
            return android.os.Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A file on the device under the shared storage root. */
    protected static File deviceFile(String relPath, String content) throws Exception {
        return write(new File(ext() + "/" + relPath), content);
    }

    /** Uploads a file named name with the content as a backup row of that kind with that device path. */
    protected static int uploadFile(int settingId, String name, String content, String path) throws Exception {
        return upload(settingId, bytesFile(name, content), path, 1);
    }

    /** A plain file with some bytes, under the test's own temp folder. */
    protected static File bytesFile(String name, String content) throws Exception {
        return write(new File(Files.createTempDirectory("mgr").toFile(), name), content);
    }

    /** A contacts backup in the cloud, written as the app writes one (Excel, type 2). */
    protected int uploadContactBackup(String... namePhone) throws Exception {
        List<ContactBean> list = contactBeans(namePhone);
        String[] r = FileUtils.generateExcelForContact(app, null, list, 2, "");
        File f = new File(r[0]);
        int id = upload(1, f, r[0], list.size());
        f.delete();
        return id;
    }

    /** A local contacts backup, written and recorded as ExportActivity does. */
    protected LocalFileBean localContactBackup(String... namePhone) {
        List<ContactBean> list = contactBeans(namePhone);
        return recordLocal(FileUtils.generateExcelForContact(app, null, list, 1, ""), list.size());
    }

    protected static JsonArray serverRows(String settingId) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("settingId", settingId);
        JsonObject o = RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map)).execute().body();
        return o.getAsJsonObject("data").getAsJsonArray("rows");
    }

    /** Starts MainActivity (Home loads the menu), then taps the Manager tab and waits for its pages. */
    protected void openManager() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> Configs.menuList.size() == 9);
        activity.findViewById(R.id.lin_02).performClick();
        waitLong(() -> (fragment = (ManagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ManagerFragment.class.getName())) != null && fragment.getView() != null
                && pager().getAdapter() != null);
        layout();
    }

    /** Like waitFor, with room for the first class loading of a JVM. */
    protected static void waitLong(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 30 s");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void layout() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics m = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected ViewPager pager() {
        return fragment.getView().findViewById(R.id.vp);
    }

    /** Taps the tab whose text is given, as a user would, and lays the screen out again. */
    protected void tapTab(String title) {
        ViewGroup siv = fragment.getView().findViewById(R.id.siv);
        View tab = find(siv, title);
        assertNotNull("tab " + title, tab);
        tab.performClick();
        layout();
        waitFor(() -> page(LABELS[pager().getCurrentItem()]) != null);
        layout();
    }

    /** The page view whose kind label reads the given text. */
    protected View page(String label) {
        ViewPager vp = pager();
        for (int i = 0; i < vp.getChildCount(); i++) {
            TextView t = vp.getChildAt(i).findViewById(R.id.tv_type);
            if (t != null && label.equals(t.getText().toString())) return vp.getChildAt(i);
        }
        return null;
    }

    protected RecyclerView list(String label) {
        return page(label).findViewById(R.id.rv);
    }

    protected String count(String label) {
        return text(page(label), R.id.tv_num);
    }

    protected void click(int id) {
        fragment.getView().findViewById(id).performClick();
        layout();
    }

    protected boolean shown(int id) {
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected String rightText() {
        return text(fragment.getView(), R.id.tv_right);
    }

    /** Writes text into the open NoteDialog and confirms it. */
    protected void note(String text) {
        answerDialog(text);
        layout();
    }

    /** The text of the note line of each row on the page. */
    protected List<String> notes(String label) {
        List<String> out = new ArrayList<>();
        for (View v : views(label, R.id.tv_note)) out.add(((TextView) v).getText().toString());
        return out;
    }

    protected static JsonObject serverRow(String settingId, int id) throws Exception {
        for (com.google.gson.JsonElement e : serverRows(settingId)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** First view under root whose text equals the given text. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    protected static void collect(View root, int id, Collection<View> out) {
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    /** Visible views with this id on the page, in screen order. */
    protected List<View> views(String label, int id) {
        List<View> out = new ArrayList<>();
        collect(page(label), id, out);
        return out;
    }
}
