package com.pro.backups.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.AppTestBase;
import com.pro.backups.FakeDevice;
import com.pro.backups.activity.MainItemActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Shared steps of the media tests: a fresh user and session, media files on the device, the screens' joins. */
public abstract class MediaTestSupport extends AppTestBase {
    static final String IMAGES = "/external/images/media", VIDEO = "/external/video/media",
            AUDIO = "/external/audio/media", FILES = "/external/file";
    protected FakeDevice media;

    @Before
    public void freshSession() throws Exception {
        grantStorage();
        media = FakeDevice.install("media");
        phone = registerAndLogin();
    }

    /** A file on the device's storage and its media-store row, as the system scanner would add it. */
    protected File deviceFile(String table, String relPath, String text) throws Exception {
        File file = write(new File(Environment.getExternalStorageDirectory(), relPath), text);
        long seconds = System.currentTimeMillis() / 1000;
        media.add(table, "_data", file.getPath(), "_display_name", file.getName(), "_size", file.length(),
                "date_modified", seconds, "description", null, "resolution", "640x480", "duration", 1000L);
        return file;
    }

    /** A kind's page as the home menu opens it, after its device scan and cloud list have arrived. */
    protected static MainItemActivity openKind(int id, String model) {
        MainItemActivity page = openKindPage(id, model);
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
        Intent intent = startedForResult(from, next, requestCode);
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Waits until the activity has started the given screen for a result, and returns its intent. */
    protected static Intent awaitStarted(Activity from, Class<?> next, int requestCode) {
        waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
            return r != null && r.intent.getComponent().getClassName().equals(next.getName());
        });
        return startedForResult(from, next, requestCode);
    }

    protected static String name(View row) {
        return text(row, com.pro.backups.R.id.tv_name);
    }

    /** The row showing this name, in a flat list or in a day-grouped list of lists; null if none does. */
    protected static View find(RecyclerView rv, String label) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            RecyclerView inner = v.findViewById(com.pro.backups.R.id.rv);
            if (inner != null) {
                View hit = find(inner, label);
                if (hit != null) return hit;
            } else if (name(v).equals(label)) {
                return v;
            }
        }
        return null;
    }
}
