/*
 * Drives the support screens against the test server: sending feedback with a picked image and
 * following its thread, paging the feedback history, opening an FAQ answer, reading and deleting
 * messages while the home unread dot updates, and the player's image and video modes. Tests sign
 * in through inherited helpers and seed data either through the app's Retrofit client or the
 * server's store. list() waits for a RecyclerView to reach a row count, and field() reads a
 * private String field by reflection.
 */
package com.pro.backups.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.FeedbackActivity;
import com.pro.backups.activity.FeedbackDetailsActivity;
import com.pro.backups.activity.FeedbackHistoryActivity;
import com.pro.backups.activity.MainActivity;
import com.pro.backups.activity.MessageDetailsActivity;
import com.pro.backups.activity.MessageListActivity;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.activity.ProblemActivity;
import com.pro.backups.activity.ProblemDetailsActivity;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/** Feedback with an image, feedback history and threads, FAQ, messages, the player. */
public class SupportTest extends ShellTestBase {

    /**
     * Waits until an adapter is attached and holds at least count items; the count includes any
     * load-more footer row the adapter adds.
     */
    static RecyclerView list(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= count);
        return rv;
    }

    /**
     * Looks only at fields declared on the object's own class, not on a superclass, and casts the
     * value to String; an unknown name throws NoSuchFieldException.
     */
    static String field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(o);
    }

    @Test
    public void feedbackWithAPickedImage_thenItsThreadAndAReply() throws Exception {
        registerAndLogin();
        loadUser();
        FeedbackActivity f = open(FeedbackActivity.class);
        // Sending with empty content must only produce a toast, checked before any image is
        // picked.
        click(f, R.id.btn_send);
        assertEquals("请输入反馈内容", toast());
        click(f, R.id.iv_add);
        // The add button starts a pick intent for result; the test delivers the answer itself
        // further down.
        ShadowActivity.IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/77");
        // Registers a few bytes as the content behind the photo URI, so the activity can open a
        // stream for it when it handles the result.
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Polls the private uploadPicUrl field until it is non-empty; exceptions from field()
        // become assertion errors because the lambda cannot throw checked ones.
        waitFor(() -> {
            try {
                return !field(f, "uploadPicUrl").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        type(f, R.id.et_content, "备份照片时卡住了");
        click(f, R.id.btn_send);
        // A successful send finishes the activity, and the toast is read only after that.
        waitFor(f::isFinishing);
        assertEquals("反馈成功", toast());

        // The history intent started by tv_right is replayed through open() to get a live history
        // screen.
        click(f, R.id.tv_right);
        FeedbackHistoryActivity h = open(FeedbackHistoryActivity.class, nextStarted(f, FeedbackHistoryActivity.class));
        RecyclerView rows = list(h, 1);
        assertEquals("备份照片时卡住了", text(row(rows, 0), R.id.tv_content));
        row(rows, 0).performClick();
        Intent detail = nextStarted(h, FeedbackDetailsActivity.class);
        // The detail intent carries the feedback ID, which is used to add a staff reply straight
        // into the server store before the thread opens.
        int id = detail.getIntExtra("ID", 0);
        assertTrue(server().getStore().staffReply(id, "您好，请更新到最新版本"));

        FeedbackDetailsActivity d = open(FeedbackDetailsActivity.class, detail);
        // Two rows are expected: the user's feedback with its image at index 0 and the staff reply
        // at index 1.
        RecyclerView thread = list(d, 2);
        assertEquals("您好，请更新到最新版本", text(row(thread, 1), R.id.tv_content));
        View img = row(thread, 0).findViewById(R.id.iv);
        assertEquals(View.VISIBLE, img.getVisibility());
        img.performClick();
        PlayerActivity p = open(PlayerActivity.class, nextStarted(d, PlayerActivity.class));
        assertEquals("图片详情", text(p, R.id.tv_title));

        type(d, R.id.tv_ed, "更新后好了");
        click(d, R.id.btn_send);
        // Sending a reply finishes the details screen, so a fresh instance with the same intent is
        // opened to find the third row.
        waitFor(d::isFinishing);
        FeedbackDetailsActivity again = open(FeedbackDetailsActivity.class, detail);
        assertEquals("更新后好了", text(row(list(again, 3), 2), R.id.tv_content));
    }

    /** Signs in, sends feedback 反馈1 to 反馈n, and opens the feedback history. */
    static FeedbackHistoryActivity openFeedbackHistoryWith(int n) throws Exception {
        registerAndLogin();
        for (int i = 1; i <= n; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("content", "反馈" + i);
            m.put("image", "");
            m.put("phone", "");
            RetrofitHelper.getInstance().getServer().addFeedback(JSONUtils.generateRequestBody(m)).execute();
        }
        return open(FeedbackHistoryActivity.class);
    }

    @Test
    public void feedbackHistoryLoadsMorePages() throws Exception {
        FeedbackHistoryActivity h = openFeedbackHistoryWith(12);
        // The first page gives at least ten rows; more arrive only when the footer asks for the
        // next page.
        RecyclerView rv = list(h, 10);
        waitFor(() -> {
            row(rv, 0);
            // Counts the adapter's data rather than getItemCount, so the footer row is left out;
            // 12 means both pages arrived.
            return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 12;
        });
        // Row 0 holds the last item sent, so the list is newest first.
        assertEquals("反馈12", text(row(rv, 0), R.id.tv_content));
    }

    @Test
    public void feedbackHistoryEndsOnAnEmptyPageAfterAFullOne() throws Exception {
        FeedbackHistoryActivity h = openFeedbackHistoryWith(10);
        RecyclerView rv = list(h, 10);
        // page 2 comes back empty: the load-more footer goes instead of asking for page 2 again
        waitFor(() -> {
            row(rv, 0);
            // getItemCount counts the footer too, so 10 here means ten data rows and no footer
            // row.
            return rv.getAdapter().getItemCount() == 10;
        });
    }

    @Test
    public void faqListOpensAnAnswer() {
        ProblemActivity p = open(ProblemActivity.class);
        // At least four FAQ rows must load; row 1 is checked by its question, and the click goes
        // to its lin_item child rather than the row itself.
        RecyclerView rv = list(p, 4);
        assertEquals("云端空间不足怎么办？", text(row(rv, 1), R.id.tv));
        row(rv, 1).findViewById(R.id.lin_item).performClick();
        ProblemDetailsActivity d = open(ProblemDetailsActivity.class, nextStarted(p, ProblemDetailsActivity.class));
        // The answer screen fills its texts later, so the question is polled before the answer's
        // prefix is checked.
        waitFor(() -> text(d, R.id.tv_01).equals("云端空间不足怎么办？"));
        assertTrue(text(d, R.id.tv_02).startsWith("普通用户有100MB云端空间"));
    }

    @Test
    public void messagesAreReadAndDeleted_theUnreadDotFollows() throws Exception {
        registerAndLogin();
        MainActivity home = open(MainActivity.class);
        View dot = home.findViewById(R.id.view_point);
        // The dot turns visible once the new user's unread messages are known.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        click(home, R.id.iv_message);
        // The message button starts the list for result; the same intent is kept to send the
        // list's result back to home later.
        Intent listIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        MessageListActivity l = open(MessageListActivity.class, listIntent);
        RecyclerView rv = list(l, 2);
        assertEquals("欢迎使用手机备份", text(row(rv, 1), R.id.tv_title));

        // Two messages: each pass opens the top row, deletes it from the details screen, and feeds
        // result code 1000 back into the list, which must then hold one fewer item (left 2 expects
        // 1, left 1 expects 0).
        for (int left = 2; left > 0; left--) {
            row(rv, 0).performClick();
            Intent di = shadowOf(l).getNextStartedActivityForResult().intent;
            MessageDetailsActivity d = open(MessageDetailsActivity.class, di);
            waitFor(() -> !text(d, R.id.tv_details).isEmpty());
            click(d, R.id.tv_right);
            waitFor(d::isFinishing);
            assertEquals(1000, shadowOf(d).getResultCode());
            shadowOf(l).receiveResult(di, 1000, null);
            RecyclerView now = l.findViewById(R.id.rv);
            // left changes in the loop, so the lambda needs this effectively final copy.
            int expected = left - 1;
            waitFor(() -> now.getAdapter() != null && ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) now.getAdapter()).getData().size() == expected);
        }
        // Finishing the list reports 1000 to home; delivering that result must hide the dot now
        // that no messages remain.
        l.finish();
        assertEquals(1000, shadowOf(l).getResultCode());
        shadowOf(home).receiveResult(listIntent, 1000, null);
        waitFor(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void playerShowsImagesAndAviVideos() {
        // The path decides the mode: the .jpg path gets the image title with the video view vv
        // gone, the .avi path gets the video title with the image view iv gone.
        PlayerActivity img = open(PlayerActivity.class, new Intent(app(), PlayerActivity.class).putExtra("PATH", "http://127.0.0.1/a.jpg"));
        assertEquals("图片详情", text(img, R.id.tv_title));
        assertEquals(View.GONE, img.findViewById(R.id.vv).getVisibility());
        PlayerActivity avi = open(PlayerActivity.class, new Intent(app(), PlayerActivity.class).putExtra("PATH", "/sdcard/DCIM/clip.avi"));
        assertEquals("视频详情", text(avi, R.id.tv_title));
        assertEquals(View.GONE, avi.findViewById(R.id.iv).getVisibility());
    }
}
