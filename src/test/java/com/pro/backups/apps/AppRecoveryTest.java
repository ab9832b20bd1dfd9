package com.pro.backups.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.app.AppRecoveryActivity;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.Store;

/** J11: restore an app (download its APK and open the installer) and delete app backups. */
public class AppRecoveryTest extends AppsTestSupport {
    static final byte[] NOTES = "PK\u0003\u0004 notes apk".getBytes(), MAP = "PK\u0003\u0004 map apk, longer body".getBytes();

    AppRecoveryActivity openRecovery() {
        AppRecoveryActivity a = follow(openItem(7, "应用"), R.id.rel_02, AppRecoveryActivity.class).get();
        waitFor(() -> a.adapter != null);
        return a;
    }

    static int rowOf(AppRecoveryActivity a, String name) {
        RecyclerView rv = a.findViewById(R.id.rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (text(row(rv, i), R.id.tv_name).equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void downloadsBackedUpApkAndOpensInstaller() throws Exception {
        File notesApk = installApp("com.demo.notes", "便签", NOTES);
        installApp("com.demo.map", "地图", MAP);
        backUpApps("com.demo.notes", "com.demo.map");
        assertEquals(4, rows().size()); // apk + icon of each app
        // the notes app is uninstalled and its APK gone
        shadowOf(app().getPackageManager()).deletePackage("com.demo.notes");
        assertTrue(notesApk.delete());

        AppRecoveryActivity a = openRecovery();
        RecyclerView rv = a.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        TextView mapInstall = row(rv, rowOf(a, "地图")).findViewById(R.id.tv_install);
        assertEquals("已安装", mapInstall.getText().toString());
        assertFalse(mapInstall.isEnabled());
        TextView notesInstall = row(rv, rowOf(a, "便签")).findViewById(R.id.tv_install);
        assertEquals("安装", notesInstall.getText().toString());

        notesInstall.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.pro.backups.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File saved = new File(FileUtils.getCacheFilePath() + "便签.apk");
        assertArrayEquals(NOTES, Files.readAllBytes(saved.toPath()));
        assertTrue(install.getData().getPath().endsWith("/Backups/便签.apk"));
    }

    @Test
    public void failedApkDownloadClosesItsDialog() throws Exception {
        File notesApk = installApp("com.demo.notes", "便签", NOTES);
        backUpApps("com.demo.notes");
        shadowOf(app().getPackageManager()).deletePackage("com.demo.notes");
        assertTrue(notesApk.delete());
        for (Store.FileRow r : rows()) r.fileUrl += ".gone"; // the cloud has lost the files

        AppRecoveryActivity a = openRecovery();
        row((RecyclerView) a.findViewById(R.id.rv), 0).findViewById(R.id.tv_install).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        waitFor(() -> !download.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesSelectedAppBackupFromCloud() throws Exception {
        installApp("com.demo.notes", "便签", NOTES);
        installApp("com.demo.map", "地图", MAP);
        backUpApps("com.demo.notes", "com.demo.map");

        AppRecoveryActivity a = openRecovery();
        RecyclerView rv = a.findViewById(R.id.rv);
        row(rv, rowOf(a, "地图")).performClick(); // select
        a.findViewById(R.id.lin_del).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(0, rowOf(a, "便签"));
        List<Store.FileRow> left = rows();
        assertEquals(2, left.size());
        for (Store.FileRow r : left) assertTrue(r.path, r.path.contains(" com.demo.notes "));
    }
}
