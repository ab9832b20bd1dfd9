package com.pro.backups.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pro.backups.AppTestBase;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Shared steps of the Home tests: a fresh logged-in user and session state, permissions, uploads, rows. */
public abstract class HomeTestSupport extends AppTestBase {
    protected String phone;

    @Before
    public void freshSession() throws Exception {
        phone = registerAndLogin();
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

    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A kind's page as MainFragment opens it (extra BEAN = the menu row). */
    protected static MainItemActivity openKind(int id, String model) {
        MenuBean.DataBean bean = new MenuBean.DataBean();
        bean.setId(id);
        bean.setModel(model);
        bean.setStatus("1");
        Intent i = new Intent(app(), MainItemActivity.class).putExtra("BEAN", bean);
        return Robolectric.buildActivity(MainItemActivity.class, i).setup().get();
    }

    /** The screen an activity started for a result, checked by class. */
    protected static Intent startedForResult(Activity from, Class<?> expected, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        if (r == null || !r.intent.getComponent().getClassName().equals(expected.getName()) || r.requestCode != requestCode)
            throw new AssertionError("expected " + expected.getSimpleName() + "/" + requestCode + " but got "
                    + (r == null ? null : r.intent + "/" + r.requestCode));
        return r.intent;
    }

    /** A cloud backup made through the app's upload call, as the backup screens send it. */
    protected static void upload(int settingId, File file, String path) throws Exception {
        MultipartBody body = new MultipartBody.Builder()
                .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                .addFormDataPart("settingId", String.valueOf(settingId))
                .addFormDataPart("dataNum", "1")
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .addFormDataPart("path", path)
                .build();
        String reply = RetrofitHelper.getInstance().getServer().upload(body).execute().body().string();
        if (!reply.contains("200")) throw new AssertionError("upload: " + reply);
    }

    protected static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }
}
