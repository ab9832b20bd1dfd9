package com.pro.backups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;

import androidx.core.content.FileProvider;

import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.db.DbManagerForRecovery;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Shared start for the tests: one stand-in server per JVM on a free loopback port, the app's settings pointed at it,
 * accounts made through the app's own Retrofit calls, and the steps the areas' tests share (screens, lists, dialogs,
 * files, cloud backups).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static StubServer server;
    private static final AtomicInteger PHONES = new AtomicInteger(10_000_000 + (int) (System.nanoTime() % 80_000_000));

    static {
        // -Dbackups.server=http://127.0.0.1:PORT/ uses a stand-in server already running (the README's start command)
        String root = System.getProperty("backups.server");
        if (root == null) {
            try {
                server = StubServer.start(0, Files.createTempDirectory("stub-store").toFile());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            root = "http://127.0.0.1:" + server.getPort() + "/";
        }
        System.setProperty("backups.base_url", root + "prod-api/");
        System.setProperty("backups.wx_url", root);
        System.setProperty("backups.oss_endpoint", root.substring(0, root.length() - 1));
    }

    /** The account of the test, where its area logs in one (registerAndLogin) for all of its tests. */
    protected String phone;

    private static final Map<Field, Object> CONFIGS_AT_START = new HashMap<>();

    /** The app keeps process-wide state in statics (Configs, singletons) that would outlive a test in one JVM. */
    @Before
    public void resetProcessState() throws Exception {
        for (Field f : Configs.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            if (List.class.isAssignableFrom(f.getType())) f.set(null, new ArrayList<>());
            else if (CONFIGS_AT_START.containsKey(f)) f.set(null, CONFIGS_AT_START.get(f));
            else CONFIGS_AT_START.put(f, f.get(null));
        }
        for (Field f : FileUtils.class.getDeclaredFields()) {
            if (f.getName().startsWith("WeChatPath") || f.getName().startsWith("QQPath")) {
                f.setAccessible(true);
                f.set(null, "");
            }
        }
        // the database managers keep the first Context they saw; each test has a new application
        for (Class<?> c : new Class<?>[]{DbManagerForFile.class, DbManagerForRecovery.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            if (f.get(null) instanceof DbManagerForFile) { // its open database goes with it
                Method close = c.getDeclaredMethod("close");
                close.setAccessible(true);
                close.invoke(f.get(null));
            }
            f.set(null, null);
        }
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Replies still on their way when a test ends would be handled in the next test: against the fresh state
     * above (no token any more, so the server answers 500; emptied lists) and by the earlier test's screens,
     * which then act on the new state (the Manager tab's pager saw Configs.menuList emptied under it). So each
     * test ends only after the calls it started have answered and their callbacks have run on the main looper.
     */
    @After
    public void settleCalls() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            if (callsInFlight() == 0) {
                shadowOf(Looper.getMainLooper()).idle(); // replies are posted before a call counts as finished
                if (callsInFlight() == 0) return;    // and their callbacks started no new call
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("calls still running 10 s after the test");
            Thread.sleep(10);
        }
    }

    /** Running and queued calls of the app's HTTP clients (RetrofitHelper, RetrofitHelperForWX, DownloadManager). */
    private static int callsInFlight() throws Exception {
        int n = 0;
        for (Object[] c : new Object[][]{{RetrofitHelper.class, "mRetrofit"},
                {com.pro.backups.retrofit.RetrofitHelperForWX.class, "mRetrofit"}, {DownloadManager.class, "client"}}) {
            Field instance = ((Class<?>) c[0]).getDeclaredField("mInstance");
            instance.setAccessible(true);
            Object helper = instance.get(null);
            if (helper == null) continue;
            Field f = ((Class<?>) c[0]).getDeclaredField((String) c[1]);
            f.setAccessible(true);
            Object v = f.get(helper);
            OkHttpClient client = (OkHttpClient) (v instanceof Retrofit ? ((Retrofit) v).callFactory() : v);
            n += client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        }
        return n;
    }

    protected static StubServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds (network replies arrive on OkHttp threads, then post to main). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new phone number for each account, so tests don't share users. */
    protected static String newPhone() {
        return "138" + PHONES.incrementAndGet();
    }

    /** Registers a user through the app's calls (sendSms → the code the server sent → accountRegister → accountLogin)
     *  and keeps the token in Configs.loginData as LoginPhoneActivity does. Returns the phone number. */
    protected static String registerAndLogin() throws Exception {
        String phone = newPhone();
        Map<String, String> sms = new HashMap<>();
        sms.put("username", phone);
        RetrofitHelper.getInstance().getServer().sendSms(JSONUtils.generateRequestBody(sms)).execute();
        Map<String, String> reg = new HashMap<>();
        reg.put("code", server.getStore().getSmsCode(phone));
        reg.put("confirmPwd", "secret1");
        reg.put("originate", Configs.UPPER_PLATFORM);
        reg.put("password", "secret1");
        reg.put("username", phone);
        JsonObject r = RetrofitHelper.getInstance().getServer().accountRegister(JSONUtils.generateRequestBody(reg)).execute().body();
        if (r.get("code").getAsInt() != 200) throw new AssertionError("register: " + r);
        Map<String, String> login = new HashMap<>();
        login.put("username", phone);
        login.put("password", "secret1");
        JsonObject l = RetrofitHelper.getInstance().getServer().accountLogin(JSONUtils.generateRequestBody(login)).execute().body();
        Configs.loginData = l.get("data").getAsString();
        return phone;
    }

    protected int userId() {
        return server.getStore().findUser(phone).userId;
    }

    /** The server's backup rows of the test's account for one kind (settingId). */
    protected List<Store.FileRow> rows(int settingId) {
        List<Store.FileRow> out = new ArrayList<>();
        for (Store.FileRow r : server.getStore().rowsOf(userId())) if (r.settingId == settingId) out.add(r);
        return out;
    }

    /** A cloud backup made through the app's upload call, with the multipart form the backup screens send (the file
     *  name URL-encoded; no path part when path is null). Returns the new row's id. */
    protected static int upload(int settingId, File file, String path, int dataNum) throws Exception {
        MultipartBody.Builder b = new MultipartBody.Builder()
                .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                .addFormDataPart("settingId", String.valueOf(settingId))
                .addFormDataPart("dataNum", String.valueOf(dataNum))
                .addFormDataPart("file", java.net.URLEncoder.encode(file.getName(), "UTF-8"), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        if (path != null) b.addFormDataPart("path", path);
        String reply = RetrofitHelper.getInstance().getServer().upload(b.build()).execute().body().string();
        JsonObject o = new com.google.gson.JsonParser().parse(reply).getAsJsonObject();
        if (o.get("code").getAsInt() != 200) throw new AssertionError("upload: " + reply);
        return o.get("data").getAsInt();
    }

    /** A cloud backup of one item (dataNum 1). */
    protected static void upload(int settingId, File file, String path) throws Exception {
        upload(settingId, file, path, 1);
    }

    /** Contacts as the app's beans, from name, phone, name, phone, ... */
    protected static List<ContactBean> contactBeans(String... nameAndPhone) {
        List<ContactBean> out = new ArrayList<>();
        for (int i = 0; i < nameAndPhone.length; i += 2) {
            ContactBean b = new ContactBean();
            b.setName(nameAndPhone[i]);
            b.setPhone(nameAndPhone[i + 1]);
            out.add(b);
        }
        return out;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static void grantStorage() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets replies that already arrived be handled. */
    protected static void idleSome() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lays a view out at phone size, so that a list binds its rows. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    /** The row view of a RecyclerView at a position after a layout pass, or null while the list has no such row. */
    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static File write(File f, String text) throws Exception {
        return write(f, text.getBytes(StandardCharsets.UTF_8));
    }

    protected static File write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A local backup as ExportActivity records it: the file [path, name] plus its DbManagerForFile row. */
    protected static LocalFileBean recordLocal(String[] pathAndName, int num) {
        LocalFileBean b = new LocalFileBean();
        b.setPath(pathAndName[0]);
        b.setName(pathAndName[1]);
        b.setLastModifiedTime(FileUtils.getFileLastModifiedTime(new File(pathAndName[0])));
        b.setNum(num);
        b.setNote("");
        DbManagerForFile.getInstance(app()).addFile(b);
        return b;
    }

    /** A kind's page as the home menu opens it (extra BEAN = the menu row). */
    protected static MainItemActivity openKindPage(int id, String model) {
        MenuBean.DataBean bean = new MenuBean.DataBean();
        bean.setId(id);
        bean.setModel(model);
        bean.setStatus("1");
        Intent i = new Intent(app(), MainItemActivity.class).putExtra("BEAN", bean);
        return Robolectric.buildActivity(MainItemActivity.class, i).setup().get();
    }

    /** Waits until the activity has started another screen and takes its intent. */
    protected static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits until the activity has started another screen, takes its intent and checks its class. */
    protected static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds the screen that the activity started next (it must be of the expected class). */
    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(from, expected)).setup();
    }

    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        return startNext(from, expected).get();
    }

    /** The screen an activity started for a result, checked by class and request code. */
    protected static Intent startedForResult(Activity from, Class<?> expected, int requestCode) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        if (r == null || !r.intent.getComponent().getClassName().equals(expected.getName()) || r.requestCode != requestCode)
            throw new AssertionError("expected " + expected.getSimpleName() + "/" + requestCode + " but got "
                    + (r == null ? null : r.intent + "/" + r.requestCode));
        return r.intent;
    }

    /** Types into the latest dialog's field and confirms it (note, new-album and rename dialogs). */
    protected static void answerDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        ((EditText) d.findViewById(R.id.et)).setText(text);
        d.findViewById(R.id.tv_sure).performClick();
    }
}
