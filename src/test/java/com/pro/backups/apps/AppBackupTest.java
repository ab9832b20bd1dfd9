package com.pro.backups.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.activity.app.AppBackupActivity;
import com.pro.backups.utils.Configs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import stubserver.Store;

/** J10 (back up apps through OSS) and J2 (uninstall from the backup screen). */
public class AppBackupTest extends AppsTestSupport {

    static final byte[] APK = "PK\u0003\u0004 fake notes apk body".getBytes();

    @Test
    public void backsUpSelectedAppApkAndIconThroughOss() throws Exception {
        installApp("com.demo.notes", "便签", APK);
        Intent done = backUpApps("com.demo.notes");
        assertEquals(BackupCloudActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("应用", done.getStringExtra("BEAN_TYPE"));
        assertEquals(1, done.getIntExtra("LIST_SIZE", 0));

        // the server got one apk row and one icon row, each pointing at an OSS object it serves
        Store.FileRow apk = null, icon = null;
        for (Store.FileRow r : rows()) {
            if (r.path.startsWith("apk com.demo.notes ")) apk = r;
            if (r.path.startsWith("icon com.demo.notes ")) icon = r;
        }
        assertNotNull(apk);
        assertNotNull(icon);
        assertEquals(7, apk.settingId);
        assertEquals("%E4%BE%BF%E7%AD%BE.apk", apk.fileName);
        assertTrue(icon.fileName.startsWith("icon_"));
        assertArrayEquals(APK, get(apk.fileUrl));
        byte[] png = get(icon.fileUrl);
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    }

    @Test
    public void backupWithNothingSelectedIsRefused() {
        installApp0();
        AppBackupActivity a = openBackup();
        a.findViewById(R.id.lin_backup).performClick();
        idleSome();
        assertEquals("请至少选择一个应用", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void backupBeyondFreeSpaceOpensVipCenterAndUploadsNothing() throws Exception {
        File apk = installApp("com.demo.big", "大应用", APK);
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(200L << 20); // sparse: 200 MB, more than the free 100 MB
        }
        AppBackupActivity a = openBackup();
        row(a.findViewById(R.id.rv), positionOf(Configs.appBeanList, "com.demo.big")).performClick();
        a.findViewById(R.id.lin_backup).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent vip = shadowOf(a).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("TYPE", 0));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void uninstallsSelectedAppAndRescans() throws Exception {
        installApp("com.demo.game", "小游戏", APK);
        AppBackupActivity a = openBackup();
        RecyclerView rv = a.findViewById(R.id.rv);
        row(rv, positionOf(Configs.appBeanList, "com.demo.game")).performClick();
        a.findViewById(R.id.lin_del).performClick();

        Intent del = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, del.getAction());
        assertEquals("package:com.demo.game", del.getDataString());
        // the system uninstaller removes the package and returns
        shadowOf(app().getPackageManager()).deletePackage("com.demo.game");
        shadowOf(a).receiveResult(del, Activity.RESULT_OK, null);
        waitFor(() -> positionOf(Configs.appBeanList, "com.demo.game") < 0 && !Configs.appBeanList.isEmpty());
        idleSome();
        assertFalse(text(a, R.id.tv_num).isEmpty());
        assertEquals(Configs.appBeanList.size(), rv.getAdapter().getItemCount());
    }

    private static void installApp0() {
        try {
            installApp("com.demo.other", "其他", APK);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
