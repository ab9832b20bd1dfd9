/*
 * Covers manage mode on the Manager tab. tv_right steps between 管理, 全选 and 取消全选, row checks decide
 * which bottom actions show, and switching main tabs resets the mode. Delete, note and export are
 * run on local, cloud and document rows. The checks cover files on disk, the local database, the
 * stub server's rows and the started screens. The mode is read straight from the static
 * ManagerFragment.isManagerMode.
 */
package com.pro.backups.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pro.backups.R;
import com.pro.backups.activity.ExportForCloudActivity;
import com.pro.backups.activity.ExportForRecordActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Manage mode, delete, note and export on the Manager tab. */
public class ManagerSelectTest extends ManagerTestBase {

    @Test
    public void manageModeSelectAllThenLeave() throws Exception {
        uploadContactBackup("张三", "13800000001");
        uploadContactBackup("李四", "13800000002");
        grantAll();
        openManager();
        page("联系人").findViewById(R.id.btn_cloud).performClick();
        // The first tv_right click enters manage mode: the text becomes 全选, lin_bottom is shown
        // and both cloud rows get iv_check boxes.
        click(R.id.tv_right);
        assertEquals("全选", rightText());
        assertTrue(shown(R.id.lin_bottom));
        assertEquals(2, views("联系人", R.id.iv_check).size());

        // With both rows selected lin_del is shown but lin_export is not. After checking a single
        // row below, export appears.
        click(R.id.tv_right);
        assertEquals("取消全选", rightText());
        assertTrue(shown(R.id.lin_del));
        assertFalse(shown(R.id.lin_export));
        click(R.id.tv_right);
        assertEquals("全选", rightText());
        assertFalse(shown(R.id.lin_del));

        views("联系人", R.id.iv_check).get(1).performClick();
        layout();
        assertTrue(shown(R.id.lin_del) && shown(R.id.lin_export) && shown(R.id.lin_remark));

        // leaving the tab leaves manage mode
        activity.findViewById(R.id.lin_01).performClick();
        layout();
        assertFalse(ManagerFragment.isManagerMode);
        assertEquals("管理", rightText());
        assertFalse(shown(R.id.lin_bottom));
        activity.findViewById(R.id.lin_02).performClick();
        layout();
        assertEquals(0, views("联系人", R.id.iv_check).size());
        assertEquals(2, views("联系人", R.id.tv_index).size());
    }

    @Test
    public void manageRefusedWithoutPermissions() {
        controller = org.robolectric.Robolectric.buildActivity(com.pro.backups.activity.MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> com.pro.backups.utils.Configs.menuList.size() == 9);
        activity.findViewById(R.id.lin_02).performClick();
        waitFor(() -> (fragment = (ManagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ManagerFragment.class.getName())) != null && fragment.getView() != null);
        // Without grantAll, the manage click is refused with a toast and isManagerMode stays
        // false.
        click(R.id.tv_right);
        assertEquals("请同意相关权限，否则功能无法使用", ShadowToast.getTextOfLatestToast());
        assertFalse(ManagerFragment.isManagerMode);
    }

    @Test
    public void deleteLocalAndCloudBackups() throws Exception {
        LocalFileBean local = localContactBackup("张三", "13800000001");
        uploadFile(3, "p1.jpg", "1", "相册_" + ext() + "/DCIM/p1.jpg");
        uploadFile(3, "p2.jpg", "2", "相册_" + ext() + "/DCIM/p2.jpg");
        grantAll();
        openManager();
        click(R.id.tv_right);
        views("联系人", R.id.iv_check).get(0).performClick();
        layout();
        click(R.id.lin_del);
        // A local delete removes the backup file and the row at once. The cloud delete below is
        // asynchronous, so the photo list is awaited until empty before the server is checked for
        // kind-3 rows.
        assertFalse(new File(local.getPath()).exists());
        assertEquals(0, list("联系人").getAdapter().getItemCount());

        tapTab("照片备份");
        views("照片", R.id.iv_select).get(0).performClick();
        layout();
        click(R.id.lin_del);
        waitFor(() -> list("照片").getAdapter().getItemCount() == 0);
        assertEquals(0, serverRows("3").size());
        // Nothing is left selected, so lin_del is hidden again.
        assertFalse(shown(R.id.lin_del));
    }

    @Test
    public void deleteRefusedByServerKeepsRow() throws Exception {
        int id = uploadFile(3, "p1.jpg", "1", "相册_" + ext() + "/DCIM/p1.jpg");
        grantAll();
        openManager();
        // The row is deleted on the server straight through the Retrofit API, keyed by ids, while
        // the page still lists it. The delete from the UI then gets 文件不存在 and the row stays.
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("ids", String.valueOf(id));
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).execute();
        tapTab("照片备份");
        click(R.id.tv_right);
        views("照片", R.id.iv_select).get(0).performClick();
        click(R.id.lin_del);
        waitFor(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list("照片").getAdapter().getItemCount());
    }

    @Test
    public void noteLandsOnTheSelectedRow() throws Exception {
        LocalFileBean local = localContactBackup("张三", "13800000001");
        int older = uploadContactBackup("李四", "13800000002");
        uploadContactBackup("王五", "13800000003");
        int doc = uploadFile(5, "a.txt", "doc", ext() + "/Documents/a.txt");
        grantAll();
        openManager();
        click(R.id.tv_right);
        views("联系人", R.id.iv_check).get(0).performClick();
        click(R.id.lin_remark);
        note("本地备注");
        // The local note is stored in DbManagerForFile under the backup's name and shows as
        // 备注：本地备注 on the single local row.
        assertEquals("本地备注", DbManagerForFile.getInstance(app).searchFile(local.getName()).getNote());
        assertEquals(Collections.singletonList("备注：本地备注"), notes("联系人"));

        // cloud: the second row (the older backup) gets the note, the first row keeps none
        page("联系人").findViewById(R.id.btn_cloud).performClick();
        layout();
        views("联系人", R.id.iv_check).get(1).performClick();
        click(R.id.lin_remark);
        note("第二条");
        waitFor(() -> notes("联系人").equals(Arrays.asList("备注：暂无备注", "备注：第二条")));
        // Besides the list text, the note must reach the server's remark field for the older
        // backup's id.
        assertEquals("第二条", serverRow("1", older).get("remark").getAsString());

        // a document row
        tapTab("文档备份");
        views("文档", R.id.iv_select).get(0).performClick();
        layout();
        // A document selection shows both note and restore. A saved note shows the toast 备注成功 and
        // is set as the server row's remark.
        assertTrue(shown(R.id.lin_remark) && shown(R.id.lin_recovery));
        click(R.id.lin_remark);
        note("文档备注");
        waitFor(() -> "备注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("文档备注", serverRow("5", doc).get("remark").getAsString());
    }

    @Test
    public void exportOneLocalOrCloudBackup() throws Exception {
        // A local row exports through ExportForRecordActivity with a RecoveryBean for its file
        // path. A cloud row uses ExportForCloudActivity with the server's RowsBean, matched by id.
        // Both carry MENU_ID 1.
        LocalFileBean local = localContactBackup("张三", "13800000001");
        int cloud = uploadContactBackup("李四", "13800000002");
        grantAll();
        openManager();
        click(R.id.tv_right);
        views("联系人", R.id.iv_check).get(0).performClick();
        click(R.id.lin_export);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportForRecordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("MENU_ID", 0));
        assertEquals(local.getPath(), ((RecoveryBean) i.getSerializableExtra("BEAN")).getPath());

        page("联系人").findViewById(R.id.btn_cloud).performClick();
        layout();
        views("联系人", R.id.iv_check).get(0).performClick();
        click(R.id.lin_export);
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportForCloudActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("MENU_ID", 0));
        assertEquals(cloud, ((GetUserFileBean.DataBean.RowsBean) i.getSerializableExtra("BEAN")).getId());
        // Each export click started exactly one activity, so nothing is left in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
