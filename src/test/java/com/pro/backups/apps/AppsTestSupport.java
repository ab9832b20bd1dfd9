package com.pro.backups.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pro.backups.AppTestBase;
import com.pro.backups.R;
import com.pro.backups.activity.app.AppBackupActivity;
import com.pro.backups.bean.AppBean;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.utils.Configs;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.Store;

/** Shared steps of the apps/WeChat/QQ tests: device state, the home item screen, and row/RecyclerView helpers. */
public abstract class AppsTestSupport extends AppTestBase {
    protected String phone;

    @Before
    public void freshState() throws Exception {
        phone = registerAndLogin();
        // the app under test itself is installed too: give it an APK path like a real install
        ApplicationInfo self = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (self.sourceDir == null) self.sourceDir = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "self.apk"), new byte[]{1}).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(self.packageName).applicationInfo.sourceDir = self.sourceDir;
    }

    protected static File write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Installs a user app whose APK is a file the test writes. */
    protected static File installApp(String pkg, String label, byte[] apk) throws Exception {
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + "/base.apk"), apk);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 3;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = file.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        return file;
    }

    /** Home → the item screen of a menu entry, with its cloud list loaded. */
    protected static MainItemActivity openItem(int id, String model) {
        MenuBean.DataBean bean = new MenuBean.DataBean();
        bean.setId(id);
        bean.setModel(model);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainItemActivity.class).putExtra("BEAN", bean);
        MainItemActivity a = Robolectric.buildActivity(MainItemActivity.class, i).setup().get();
        waitFor(() -> id == 9 ? Configs.alreadyLoadWeChatQQ : Configs.alreadyLoadApp);
        idleSome();
        return a;
    }

    /** Clicks a row of the item screen and builds the screen it starts, with the intent it started. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> follow(Activity from, int clickId, Class<T> expected) {
        from.findViewById(clickId).performClick();
        idleSome();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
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
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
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

    /** The row view of a RecyclerView at a position, after a layout pass. */
    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected int userId() {
        return server().getStore().findUser(phone).userId;
    }

    protected java.util.List<Store.FileRow> rows() {
        return server().getStore().rowsOf(userId());
    }
}
