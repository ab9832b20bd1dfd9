package com.pro.backups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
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
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stubserver.StubServer;

/**
 * Shared start for the tests: one stand-in server per JVM on a free loopback port, the app's settings pointed at it,
 * and accounts made through the app's own Retrofit calls.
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
}
