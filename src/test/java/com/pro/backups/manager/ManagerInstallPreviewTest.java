/*
 * Covers Manager tab actions that hand a backup to another app or screen: installing an app from
 * its backup, previewing photos and videos, and opening a document. Install uses the apk already
 * on the device or first downloads it to the cache folder. After the installer returns, the row
 * follows the package manager's state. Each check reads the intent the main activity starts next.
 */
package com.pro.backups.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Install an app from its backup; preview a photo or video, open a document. */
public class ManagerInstallPreviewTest extends ManagerTestBase {

    private TextView installOf(String name) {
        // Finds the install button in the same row as the matched name by going to that view's
        // parent.
        return ((View) find(page("应用"), name).getParent()).findViewById(R.id.tv_install);
    }

    /**
     * Only the URI's last path part is compared, against the file name of apkPath, not the full
     * path.
     */
    private void assertInstaller(Intent i, String apkPath) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("com.pro.backups.provider", i.getData().getAuthority());
        assertTrue(i.getData().getPath().endsWith(new File(apkPath).getName()));
    }

    @Test
    public void installFromTheBackupThenShowInstalled() throws Exception {
        // Kept has its apk at a real device path while Demo points at /nowhere, so only Demo needs
        // a download.
        String kept = deviceFile("apks/kept.apk", "kept-apk").getPath();
        uploadFile(7, "Demo.apk", "demo-apk", "apk com.demo.app /nowhere/demo.apk");
        uploadFile(7, "icon.png", "png", "icon com.demo.app /nowhere/demo.apk");
        uploadFile(7, "Kept.apk", "kept-apk", "apk com.kept.app " + kept);
        uploadFile(7, "icon2.png", "png", "icon com.kept.app " + kept);
        grantAll();
        openManager();
        tapTab("应用备份");
        waitFor(() -> find(page("应用"), "Demo") != null);

        // the apk is still on the device: the installer opens at once
        installOf("Kept").performClick();
        assertInstaller(nextStarted(activity), kept);

        // the apk is gone: it is downloaded first
        installOf("Demo").performClick();
        Intent installer = nextStarted(activity);
        // The downloaded apk is saved under the uploaded name Demo.apk in the cache folder and
        // must hold the uploaded demo-apk bytes.
        String saved = FileUtils.getCacheFilePath() + "Demo.apk";
        assertInstaller(installer, saved);
        assertEquals("demo-apk", new String(Files.readAllBytes(new File(saved).toPath()), "UTF-8"));

        // back from the installer with the app now installed
        PackageInfo p = new PackageInfo();
        p.packageName = "com.demo.app";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = "com.demo.app";
        p.applicationInfo.sourceDir = saved;
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(activity).receiveResult(installer, 0, null);
        layout();
        waitFor(() -> find(page("应用"), "Demo") != null && "已安装".equals(installOf("Demo").getText().toString()));
        assertEquals("安装", installOf("Kept").getText().toString());
    }

    @Test
    public void previewPhotoAndVideoOpenDocument() throws Exception {
        // Photo and video are kinds 3 and 8 and open in PlayerActivity with the server row's
        // fileUrl as PATH. The document is kind 5 with a device path and opens by ACTION_VIEW on a
        // provider URI ending in that path.
        uploadFile(3, "p1.jpg", "1", "相册_" + ext() + "/DCIM/p1.jpg");
        uploadFile(8, "v1.mp4", "2", "相册_" + ext() + "/DCIM/v1.mp4");
        String doc = deviceFile("Documents/a.txt", "doc").getPath();
        uploadFile(5, "a.txt", "doc", doc);
        grantAll();
        openManager();

        tapTab("照片备份");
        views("照片", R.id.rel).get(0).performClick();
        Intent i = nextStarted(activity);
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(serverRows("3").get(0).getAsJsonObject().get("fileUrl").getAsString(), i.getStringExtra("PATH"));

        tapTab("视频备份");
        views("视频", R.id.rel).get(0).performClick();
        i = nextStarted(activity);
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(serverRows("8").get(0).getAsJsonObject().get("fileUrl").getAsString(), i.getStringExtra("PATH"));

        tapTab("文档备份");
        views("文档", R.id.rel).get(0).performClick();
        i = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.pro.backups.provider", i.getData().getAuthority());
        assertTrue(i.getData().getPath().endsWith("/Documents/a.txt"));
    }
}
