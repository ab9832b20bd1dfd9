package com.pro.backups.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pro.backups.AppTestBase;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.Store;

/** Shared steps of the media tests: a fresh user and session, media files on the device, the screens' joins. */
public abstract class MediaTestSupport extends AppTestBase {
    static final String IMAGES = "/external/images/media", VIDEO = "/external/video/media",
            AUDIO = "/external/audio/media", FILES = "/external/file";
    protected FakeMedia media;
    protected String phone;

    @Before
    public void freshSession() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(FakeMedia.class, "media");
        phone = registerAndLogin();
    }

    /** A file on the device's storage and its media-store row, as the system scanner would add it. */
    protected File deviceFile(String table, String relPath, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        long seconds = System.currentTimeMillis() / 1000;
        media.add(table, "_data", file.getPath(), "_display_name", file.getName(), "_size", file.length(),
                "date_modified", seconds, "description", null, "resolution", "640x480", "duration", 1000L);
        return file;
    }

    /** A kind's page as the home menu opens it, after its device scan and cloud list have arrived. */
    protected static MainItemActivity openKind(int id, String model) {
        MenuBean.DataBean bean = new MenuBean.DataBean();
        bean.setId(id);
        bean.setModel(model);
        bean.setStatus("1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainItemActivity.class).putExtra("BEAN", bean);
        MainItemActivity page = Robolectric.buildActivity(MainItemActivity.class, i).setup().get();
        settle();
        return page;
    }

    /** Lets the replies that are on their way arrive and be handled. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T click(Activity from, int viewId, Class<T> next, int requestCode) {
        from.findViewById(viewId).performClick();
        return next == null ? null : open(from, next, requestCode);
    }

    /** Builds the screen that an activity started for a result, checked by class and request code. */
    protected static <T extends Activity> T open(Activity from, Class<T> next, int requestCode) {
        Intent intent = started(from, next, requestCode);
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    protected static Intent started(Activity from, Class<?> next, int requestCode) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        if (r == null || !r.intent.getComponent().getClassName().equals(next.getName()) || r.requestCode != requestCode)
            throw new AssertionError("expected " + next.getSimpleName() + "/" + requestCode + " but got "
                    + (r == null ? null : r.intent + "/" + r.requestCode));
        return r.intent;
    }

    /** Waits until the activity has started the given screen for a result, and returns its intent. */
    protected static Intent awaitStarted(Activity from, Class<?> next, int requestCode) {
        waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
            return r != null && r.intent.getComponent().getClassName().equals(next.getName());
        });
        return started(from, next, requestCode);
    }

    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types into the latest dialog's field and confirms it (new-album and rename dialogs). */
    protected static void answerDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(com.pro.backups.R.id.et)).setText(text);
        d.findViewById(com.pro.backups.R.id.tv_sure).performClick();
    }

    protected List<Store.FileRow> rows(int settingId) {
        List<Store.FileRow> out = new ArrayList<>();
        for (Store.FileRow r : server().getStore().rowsOf(server().getStore().findUser(phone).userId))
            if (r.settingId == settingId) out.add(r);
        return out;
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

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
