/*
 * Checks what the Manager tab shows for each backup kind after backups are seeded on the stub
 * server, as local files and on the emulated device. The first test seeds contacts, photos, apps,
 * WeChat and QQ files, then checks the tab labels, device counts, the local/cloud toggle and how
 * rows are grouped. The second sets Configs.loginData to an unaccepted token before opening the
 * tab and checks that the pages are still built, empty.
 */
package com.pro.backups.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.pro.backups.R;

import com.pro.backups.utils.Configs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browse backups by kind in the Manager tab. */
public class ManagerBrowseTest extends ManagerTestBase {

    @Test
    public void tenTabsWithCountsAndLocalCloudToggle() throws Exception {
        // Two cloud contact backups, one local one and one device contact give the expected 1
        // device count, 1 local row and 2 cloud rows.
        uploadContactBackup("张三", "13800000001", "李四", "13800000002");
        uploadContactBackup("王五", "13800000003");
        localContactBackup("赵六", "13800000004");
        contactsProvider.addContact("钱七", "13800000005");
        uploadFile(3, "p1.jpg", "jpeg-1", "相册_" + ext() + "/DCIM/p1.jpg");
        uploadFile(3, "p2.jpg", "jpeg-2", "相册_" + ext() + "/DCIM/p2.jpg");
        // Kind 7 rows are tagged apk or icon plus a package name. com.demo.app has both but
        // com.lone.app only an apk, so one install row is expected.
        uploadFile(7, "Demo.apk", "apk", "apk com.demo.app /nowhere/demo.apk");
        uploadFile(7, "icon.png", "png", "icon com.demo.app /nowhere/icon.png");
        uploadFile(7, "Lone.apk", "apk", "apk com.lone.app /nowhere/lone.apk");
        // Kind 9 rows are sorted by path: the WeiXin row counts as WeChat and the QQfile_recv row
        // as QQ, so each page lists one cloud row. The device files give counts of 2 WeChat and 1
        // QQ.
        uploadFile(9, "w.jpg", "wx", ext() + "/Pictures/WeiXin/w.jpg");
        uploadFile(9, "q.txt", "qq", ext() + "/Tencent/QQfile_recv/q.txt");
        uploadFile(9, "other.txt", "x", ext() + "/Download/other.txt");
        deviceFile("Pictures/WeiXin/a.jpg", "a");
        deviceFile("Pictures/WeiXin/b.jpg", "b");
        deviceFile("Tencent/QQ_Images/c.jpg", "c");
        grantAll();
        openManager();

        // ten tabs: the menu models, the last one split in two
        assertEquals(10, pager().getAdapter().getCount());
        View siv = fragment.getView().findViewById(R.id.siv);
        // Each label is looked up by text inside siv and passed as the assertion message, so a
        // failure names the missing tab.
        for (String t : new String[]{"通讯录备份", "短信备份", "照片备份", "通话记录备份", "文档备份", "音频备份", "应用备份",
                "视频备份", "微信备份", "QQ备份"}) assertNotNull(t, find(siv, t));

        // contacts: device count, local backups first, then the cloud ones
        assertEquals("1", count("联系人"));
        assertEquals(View.VISIBLE, page("联系人").findViewById(R.id.lin_top).getVisibility());
        assertEquals(1, list("联系人").getAdapter().getItemCount());
        // btn_cloud switches the same list from local to cloud rows. layout() runs before
        // counting, so the new rows are there to be found.
        page("联系人").findViewById(R.id.btn_cloud).performClick();
        layout();
        assertEquals(2, list("联系人").getAdapter().getItemCount());
        assertEquals(2, views("联系人", R.id.tv_recovery).size());
        assertNotNull(find(page("联系人"), "2"));

        // photos: both rows in one day group, the group's cells in its grid
        assertEquals(View.GONE, page("照片").findViewById(R.id.lin_top).getVisibility());
        assertEquals(1, list("照片").getAdapter().getItemCount());
        assertEquals(2, views("照片", R.id.iv_pic).size());

        // apps: only the apk+icon pair makes an app
        tapTab("应用备份");
        waitFor(() -> find(page("应用"), "Demo") != null);
        assertEquals(1, views("应用", R.id.tv_install).size());
        assertEquals("安装", ((TextView) views("应用", R.id.tv_install).get(0)).getText().toString());

        // WeChat and QQ: the device counts of each, and the cloud rows split by path
        tapTab("微信备份");
        waitFor(() -> "2".equals(count("微信文件")));
        assertEquals(1, views("微信文件", R.id.rel).size());
        tapTab("QQ备份");
        waitFor(() -> "1".equals(count("QQ文件")));
        assertEquals(1, views("QQ文件", R.id.rel).size());
        assertNotNull(find(page("QQ文件"), "q.txt"));
    }

    @Test
    public void refusedListStillBuildsEmptyPages() throws Exception {
        uploadContactBackup("张三", "13800000001");
        grantAll();
        controller = org.robolectric.Robolectric.buildActivity(com.pro.backups.activity.MainActivity.class).setup();
        activity = controller.get();
        // menuList reaching 9 entries marks the menu as loaded. Only then is the token replaced,
        // so the menu load itself is not refused.
        waitFor(() -> Configs.menuList.size() == 9);
        Configs.loginData = "expired-token";
        activity.findViewById(R.id.lin_02).performClick();
        // The wait also needs the pager adapter, since the refused list call must still end with
        // the pages built.
        waitLong(() -> (fragment = (com.pro.backups.fragment.ManagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.pro.backups.fragment.ManagerFragment.class.getName())) != null
                && fragment.getView() != null && pager().getAdapter() != null);
        layout();
        // The expired-session toast is the only sign of the refusal; the contacts cloud list stays
        // at 0 rows.
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        page("联系人").findViewById(R.id.btn_cloud).performClick();
        layout();
        assertEquals(0, list("联系人").getAdapter().getItemCount());
    }
}
