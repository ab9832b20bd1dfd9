/*
 * Drives the 微信/QQ backup screen (TenCentBackupActivity) end to end. It first plants files under
 * external storage with chosen modified times, then opens the screen on a given row and pager tab,
 * selects files and taps backup. Afterwards it reads the logged-in user's rows from the stub
 * server's Store. The tests assert exactly two uploaded paths each time, so a file on another tab,
 * another day or another app's folder must not be sent. uploadedPaths also asserts that every row
 * carries setting id 9, the menu id the page was opened with.
 */
package com.pro.backups.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.tencent.TenCentBackupActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** J12: back up WeChat or QQ received files by tab (photos, videos, documents, other) and by day. */
public class TenCentBackupTest extends AppsTestSupport {
    /**
     * Long, so that daysAgo * DAY is computed in long. In int it would wrap past 24 days: 24 ×
     * 86,400,000 = 2,073,600,000 is under the int limit of 2,147,483,647, but 25 days gives
     * 2,160,000,000, which is over it.
     */
    static final long DAY = 24L * 3600 * 1000;

    /** A received file, dated n days ago. */
    static File received(String rel, String body, int daysAgo) throws Exception {
        File f = write(new File(Environment.getExternalStorageDirectory(), rel), body.getBytes());
        // Backdating by whole days is what gives the photos test two day groups: files with
        // daysAgo 0 share today, and old.jpg at 5 days stands alone.
        f.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return f;
    }

    TenCentBackupActivity open(int row, int tab) {
        // Opens the home item for menu id 9 first; the clicked row (rel_01 or rel_03 here) then
        // starts the backup screen.
        TenCentBackupActivity a = follow(openItem(9, "微信/QQ"), row, TenCentBackupActivity.class).get();
        ViewPager vp = a.findViewById(R.id.vp);
        // The pager is laid out before and after the tab switch, so the chosen page's view exists
        // and its list has bound rows before the test reaches into it.
        layout(vp);
        vp.setCurrentItem(tab);
        idleSome();
        layout(vp);
        return a;
    }

    static List<String> uploadedPaths(List<Store.FileRow> rows) {
        List<String> l = new ArrayList<>();
        for (Store.FileRow r : rows) {
            assertEquals(9, r.settingId);
            l.add(r.path);
        }
        return l;
    }

    @Test
    public void backsUpAllQqDocumentsIncludingAndroidDataFolder() throws Exception {
        File pdf = received("Tencent/QQfile_recv/报告.pdf", "pdf body", 1);
        File txt = received("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/notes.txt", "txt body", 2);
        received("Tencent/QQ_Images/q.jpg", "jpg", 1);
        received("Download/WeiXin/wx.docx", "wechat doc", 1);

        TenCentBackupActivity a = open(R.id.rel_03, 2); // 备份QQ → 文档
        a.findViewById(R.id.tv_right).performClick(); // 全选
        a.findViewById(R.id.lin_backup).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(BackupCloudActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("QQ文件", done.getStringExtra("BEAN_TYPE"));

        List<String> paths = uploadedPaths(rows());
        // Only the two QQ documents are sent: q.jpg belongs to the photos tab and wx.docx sits
        // under Download/WeiXin, so 全选 on this tab picks neither.
        assertEquals(2, paths.size());
        assertTrue(paths.contains(pdf.getPath()));
        assertTrue(paths.contains(txt.getPath()));
    }

    @Test
    public void backsUpOneDayOfWeChatPhotos() throws Exception {
        File today1 = received("Pictures/WeiXin/a.jpg", "a", 0);
        File today2 = received("Android/data/com.tencent.mm/MicroMsg/Download/b.png", "bb", 0);
        received("Pictures/WeiXin/old.jpg", "old", 5);

        TenCentBackupActivity a = open(R.id.rel_01, 0); // 备份微信 → 照片
        RecyclerView days = ((ViewPager) a.findViewById(R.id.vp)).getChildAt(0).findViewById(R.id.rv);
        // Two day rows: today's two files share one, and the five-day-old file has its own.
        assertEquals(2, days.getAdapter().getItemCount());
        row(days, 0).findViewById(R.id.lin).performClick(); // newest day
        a.findViewById(R.id.lin_backup).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("微信照片", shadowOf(a).getNextStartedActivity().getStringExtra("BEAN_TYPE"));

        List<String> paths = uploadedPaths(rows());
        // Selecting the newest day picks both of today's files, one from Pictures/WeiXin and one
        // from the Android/data folder, and leaves old.jpg out.
        assertEquals(2, paths.size());
        assertTrue(paths.contains(today1.getPath()));
        assertTrue(paths.contains(today2.getPath()));
    }
}
