package com.pro.backups.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.AppTestBase;
import com.pro.backups.R;
import com.pro.backups.activity.app.AppBackupActivity;
import com.pro.backups.bean.AppBean;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.utils.Configs;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubserver.Store;

/** Shared steps of the apps/WeChat/QQ tests: device state, the home item screen, and row/RecyclerView helpers. */
public abstract class AppsTestSupport extends AppTestBase {

    @Before
    public void freshState() throws Exception {
        phone = registerAndLogin();
        // the app under test itself is installed too: give it an APK path like a real install
        ApplicationInfo self = app().getApplicationInfo();
        if (self.sourceDir == null) self.sourceDir = write(new File(app().getFilesDir(), "self.apk"), new byte[]{1}).getPath();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(self.packageName).applicationInfo.sourceDir = self.sourceDir;
    }

    /** Installs a user app whose APK is a file the test writes. */
    protected static File installApp(String pkg, String label, byte[] apk) throws Exception {
        File file = write(new File(app().getCacheDir(), pkg + "/base.apk"), apk);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 3;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = file.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(pi);
        return file;
    }

    /** Home → the item screen of a menu entry, with its cloud list loaded. */
    protected static MainItemActivity openItem(int id, String model) {
        MainItemActivity a = openKindPage(id, model);
        waitFor(() -> id == 9 ? Configs.alreadyLoadWeChatQQ : Configs.alreadyLoadApp);
        idleSome();
        return a;
    }

    /** Clicks a row of the item screen and builds the screen it starts, with the intent it started. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, int clickId, Class<T> expected) {
        from.findViewById(clickId).performClick();
        idleSome();
        return startNext(from, expected);
    }

    /** Opens 应用 → 备份应用 and waits until the token, the user and the app list are in. */
    protected static AppBackupActivity openBackup() {
        MainItemActivity item = openItem(7, "应用");
        AppBackupActivity a = follow(item, R.id.rel_01, AppBackupActivity.class).get();
        waitFor(() -> a.adapter != null && Configs.userBean != null);
        return a;
    }

    protected static int positionOf(List<AppBean> list, String pkg) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getApkPackageName().equals(pkg)) return i;
        return -1;
    }

    /** Backs up the given installed apps through the backup screen; returns the intent of the result screen. */
    protected static Intent backUpApps(String... pkgs) {
        AppBackupActivity a = openBackup();
        RecyclerView rv = a.findViewById(R.id.rv);
        for (String p : pkgs) row(rv, positionOf(Configs.appBeanList, p)).performClick();
        a.findViewById(R.id.lin_backup).performClick();
        return nextStarted(a);
    }

    protected List<Store.FileRow> rows() {
        return server().getStore().rowsOf(userId());
    }
}
