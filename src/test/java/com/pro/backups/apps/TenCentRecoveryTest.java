/*
 * Covers the restore side of the 微信/QQ item against the stub server. Each test first backs up two
 * QQ documents through TenCentBackupActivity, so the server holds two rows, and deletes the local
 * copies. It then opens TenCentRecoveryActivity from rel_04 on the documents tab (page 2). One
 * test selects all and restores, expecting RecoverySuccessActivity with NUM_ADD 2 and both file
 * bodies written back. The other toggles the day selection, deletes from the cloud, and checks the
 * server rows, the emptied day list and the 全选 label on a fresh screen.
 */
package com.pro.backups.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.tencent.TenCentBackupActivity;
import com.pro.backups.activity.tencent.TenCentRecoveryActivity;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J13: restore WeChat/QQ files to the phone and delete them from the cloud. */
public class TenCentRecoveryTest extends AppsTestSupport {

    /** Backs up two QQ documents through 备份QQ (one of them in Android/data/com.tencent.mobileqq) and removes them locally. */
    void backUpQqDocuments() throws Exception {
        // Both files are dated one day ago so they fall into one day group; notes.txt sits in the
        // Android/data path yet is still grouped with the QQ files.
        File pdf = TenCentBackupTest.received("Tencent/QQfile_recv/报告.pdf", "pdf body", 1);
        File txt = TenCentBackupTest.received("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/notes.txt", "txt body", 1);
        TenCentBackupActivity b = follow(openItem(9, "微信/QQ"), R.id.rel_03, TenCentBackupActivity.class).get();
        ViewPager vp = b.findViewById(R.id.vp);
        // Laying out the pager first lets setCurrentItem(2) build the documents page, so the
        // following 全选 has both files to select.
        layout(vp);
        vp.setCurrentItem(2);
        b.findViewById(R.id.tv_right).performClick();
        b.findViewById(R.id.lin_backup).performClick();
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        // take the backup's result screen off the list of started screens, so the restore's one is the next
        assertEquals(BackupCloudActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // One server row per uploaded file, so the restore list later shows exactly these two.
        assertEquals(2, rows().size());
        assertTrue(pdf.delete() && txt.delete());
    }

    /** 微信/QQ → QQ恢复, on the documents tab. */
    TenCentRecoveryActivity openQqRecovery() {
        // rel_04 opens the QQ restore screen; the pager is laid out around the tab switch, as on
        // the backup side, so page 2's day list is bound before use.
        TenCentRecoveryActivity a = follow(openItem(9, "微信/QQ"), R.id.rel_04, TenCentRecoveryActivity.class).get();
        ViewPager vp = a.findViewById(R.id.vp);
        layout(vp);
        vp.setCurrentItem(2);
        idleSome();
        layout(vp);
        return a;
    }

    static RecyclerView days(TenCentRecoveryActivity a, int page) {
        // Each pager page holds a list of day rows, and each day row holds its own inner
        // RecyclerView of files, which the tests reach through row(...).findViewById(R.id.rv).
        return ((ViewPager) a.findViewById(R.id.vp)).getChildAt(page).findViewById(R.id.rv);
    }

    @Test
    public void restoresSelectedQqFilesToThePhone() throws Exception {
        backUpQqDocuments();
        TenCentRecoveryActivity a = openQqRecovery();
        RecyclerView day = (RecyclerView) row(days(a, 2), 0).findViewById(R.id.rv);
        assertEquals(2, day.getAdapter().getItemCount()); // both QQ folders count as QQ

        a.findViewById(R.id.tv_right).performClick(); // 全选
        a.findViewById(R.id.lin_recovery).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(RecoverySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(2, done.getIntExtra("NUM_ADD", 0));
        // Restored files are written under FileUtils.getCacheFilePath() by bare file name, so
        // notes.txt lands beside 报告.pdf even though it came from the Android/data folder.
        assertArrayEquals("pdf body".getBytes(), Files.readAllBytes(new File(FileUtils.getCacheFilePath() + "报告.pdf").toPath()));
        assertArrayEquals("txt body".getBytes(), Files.readAllBytes(new File(FileUtils.getCacheFilePath() + "notes.txt").toPath()));
    }

    @Test
    public void deletesSelectedQqFilesFromTheCloud() throws Exception {
        backUpQqDocuments();
        TenCentRecoveryActivity a = openQqRecovery();
        a.findViewById(R.id.tv_right).performClick(); // 全选
        idleSome();
        View dayRow = row(days(a, 2), 0);
        // After the page-wide 全选, the day row's own toggle reads 取消全选, showing the selection
        // reached the day.
        assertEquals("取消全选", text(dayRow, R.id.tv_choose));
        dayRow.findViewById(R.id.lin).performClick(); // the day toggles off again
        // Unselecting the only day is enough to flip the page-wide label back to 全选.
        assertEquals("全选", text(a, R.id.tv_right));
        dayRow.findViewById(R.id.lin).performClick(); // and on
        a.findViewById(R.id.lin_del).performClick();
        // The cloud delete answers asynchronously, so the test waits until the documents page has
        // no day rows left.
        waitFor(() -> days(a, 2).getAdapter().getItemCount() == 0);
        assertTrue(rows().isEmpty());
        // Deleting from the cloud writes nothing locally: no copy of notes.txt appears.
        assertFalse(new File(FileUtils.getCacheFilePath() + "notes.txt").exists());
        // with the cloud empty, 全选 has nothing to select
        TenCentRecoveryActivity empty = openQqRecovery();
        empty.findViewById(R.id.tv_right).performClick();
        assertEquals("全选", text(empty, R.id.tv_right));
    }
}
