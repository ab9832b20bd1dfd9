/*
 * Exercises MainActivity, the home screen, for a freshly registered, logged-in user on the stub
 * server. The tests switch the three bottom tabs and check that fragments are hidden and shown
 * rather than rebuilt, and recreate the activity to count the visible tab fragments. They also
 * read the nine-item menu grid and the banner, and toggle the renewal notice through the user's
 * level and expiry on the server. Further tests follow a grid click into a permission request or
 * MainItemActivity, and end a session whose token the server rejects. Shared state lives in static
 * Configs fields (userBean, menuList, loginData, alreadyLoadContact), so tests edit or reset them
 * before opening a new home.
 */
package com.pro.backups.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pro.backups.FakeDevice;
import com.pro.backups.R;
import com.pro.backups.activity.LoginActivity;
import com.pro.backups.activity.MainActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.WebViewActivity;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.fragment.MainFragment;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.fragment.MineFragment;
import com.pro.backups.utils.Configs;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** The Home tab: tabs, menu grid, banner, renewal notice, opening a kind's page. */
public class HomeTest extends HomeTestSupport {

    static MainActivity openHome() {
        // setup() runs the activity through create, start, resume and visible, so its fragments
        // exist and its server loads have been started when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView menuGrid(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // The grid's adapter is filled from the loaded menu, so waiting for nine items ensures the
        // whole menu is in before any row is read.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 9);
        return rv;
    }

    static int iconOf(View row) {
        // Returns the drawable resource id the icon was created from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchBetweenHomeManagerAndMineWithoutRebuilding() {
        MainActivity a = openHome();
        FragmentManager fm = a.getSupportFragmentManager();
        // Each tab fragment is looked up by its class name as tag.
        Fragment home = fm.findFragmentByTag(MainFragment.class.getName());
        assertTrue(home.isVisible());

        a.findViewById(R.id.lin_02).performClick();
        idleSome();
        Fragment manager = fm.findFragmentByTag(ManagerFragment.class.getName());
        assertFalse(manager.isHidden());
        // The previous tab is hidden, not removed, and the selected tab's icon switches to
        // ic_tab_02_d.
        assertTrue(home.isHidden());
        assertEquals(R.drawable.ic_tab_02_d, shadowOf(((ImageView) a.findViewById(R.id.lin_02_iv)).getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.lin_03).performClick();
        idleSome();
        Fragment mine = fm.findFragmentByTag(MineFragment.class.getName());
        assertFalse(mine.isHidden());
        assertTrue(manager.isHidden());

        a.findViewById(R.id.lin_01).performClick();
        idleSome();
        // assertSame shows that returning to the first tab reuses the same MainFragment object
        // instead of building a new one.
        assertSame(home, fm.findFragmentByTag(MainFragment.class.getName()));
        assertFalse(home.isHidden());
        assertTrue(mine.isHidden());
        assertEquals(R.drawable.ic_tab_01_d, shadowOf(((ImageView) a.findViewById(R.id.lin_01_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recreatedHomeShowsItsFirstTabOnce() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.lin_03).performClick();
        idleSome();
        c.recreate(); // e.g. the screen turns
        idleSome();
        // After recreation only one tab fragment may be visible, and it must be the home tab even
        // though the Mine tab was selected before.
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            if (f instanceof MainFragment || f instanceof ManagerFragment || f instanceof MineFragment)
                if (!f.isHidden()) shown.add(f);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MainFragment);
    }

    @Test
    public void menuGridShowsTheNineKindsWithTheirIcons() {
        RecyclerView rv = menuGrid(openHome());
        // Nine kinds at three per row means row 8 is the last cell of the third row.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View first = row(rv, 0);
        assertEquals("通讯录备份", text(first, R.id.tv_name));
        assertEquals("联系人一键备份", text(first, R.id.tv_details));
        assertEquals(R.drawable.ic_txlbf, iconOf(first));
        View last = row(rv, 8);
        assertEquals("微信/QQ备份", text(last, R.id.tv_name));
        assertEquals(R.drawable.ic_wxbf, iconOf(last));
        // Row 7's icon is checked as well, pinning the order of the last two entries.
        assertEquals(R.drawable.ic_spbf, iconOf(row(rv, 7)));
    }

    @Test
    public void bannerItemWithJumpOpensWebPageAndOtherItemDoesNot() {
        MainActivity a = openHome();
        Banner banner = a.findViewById(R.id.banner);
        ViewPager vp = (ViewPager) banner.getChildAt(0);
        // The banner keeps its pager as child 0; a count of 2 means both banner items have arrived
        // from the server.
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2);
        layout(banner);
        View page0 = null, page1 = null;
        // After layout, the page at left 0 is the first banner item and the other child is the
        // second.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View c = vp.getChildAt(i);
            if (c.getLeft() == 0) page0 = c;
            else page1 = c;
        }
        // Clearing earlier started intents makes the next check see only what the banner click
        // starts.
        shadowOf(a).clearNextStartedActivities();
        page0.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The first item has a jump target, so its click starts WebViewActivity with a URL ending
        // in /share.html.
        assertTrue(web.getStringExtra("URL").endsWith("/share.html"));
        page1.performClick();
        // The second item has no jump, so its click queues no intent.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void renewalNoticeShowsOnlyWhenThePlanEndsWithinTheMonth() {
        // Editing the server's user record sets level 1 with an expiry one day ahead, which falls
        // inside the month window.
        Store.User u = server().getStore().findUser(phone);
        u.levelId = 1;
        u.expTime = LocalDateTime.now().plusDays(1);
        MainActivity soon = openHome();
        waitFor(() -> Configs.userBean != null);
        idleSome();
        assertEquals(View.VISIBLE, soon.findViewById(R.id.lin_notify).getVisibility());

        // Three months ahead lies outside the month window, so the notice must be hidden.
        u.expTime = LocalDateTime.now().plusMonths(3);
        // Clearing the cached user makes the wait below pass only once the second home has fetched
        // the changed user; otherwise the old userBean would satisfy it at once.
        Configs.userBean = null;
        MainActivity later = openHome();
        waitFor(() -> Configs.userBean != null);
        idleSome();
        assertEquals(View.GONE, later.findViewById(R.id.lin_notify).getVisibility());
    }

    @Test
    public void gridItemAsksForItsKindsPermissionsByMenuIdThenOpensThePage() {
        grantStorage();
        MainActivity a = openHome();
        RecyclerView rv = menuGrid(a);
        // a kind the server hides (status not "1") is left out, so the positions after it move up
        Configs.menuList.remove(1);
        rv.getAdapter().notifyDataSetChanged();

        row(rv, 1).performClick(); // photos: storage only, already granted
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(MainItemActivity.class.getName(), page.getComponent().getClassName());
        // With entry 1 removed, position 1 now holds the kind with menu id 3, so the page receives
        // the bean of the shifted position.
        assertEquals(3, ((MenuBean.DataBean) page.getSerializableExtra("BEAN")).getId());

        row(rv, 2).performClick(); // call log: not granted yet, so the system is asked and the page does not open
        idleSome();
        Intent ask = shadowOf(a).getNextStartedActivity();
        // Robolectric records a permission request as a started intent with this action and an
        // array of permission names, which must include READ_CALL_LOG.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.READ_CALL_LOG));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expiredLoginEndsTheSessionAndContactsAreReadAgainAfterLogin() throws Exception {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        grantStorage();
        // FakeDevice serves a contacts provider holding one contact, so the page counts 1.
        FakeDevice contacts = FakeDevice.install("com.android.contacts").addContact("张三", "13800138000");
        MainItemActivity page = openKindPage(1, "通讯录备份");
        waitFor(() -> Configs.alreadyLoadContact);
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.tv_num));

        // The server does not know this token; opening home must notice, clear Configs.loginData
        // and send the user to LoginActivity.
        Configs.loginData = "no-such-token";
        MainActivity home = openHome();
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Configs.loginData);

        // A second contact is added while logged out; reading 2 after logging in again shows the
        // contact list is loaded afresh rather than kept from the earlier session.
        contacts.addContact("李四", "13900139000");
        registerAndLogin();
        MainItemActivity again = openKindPage(1, "通讯录备份");
        waitFor(() -> Configs.alreadyLoadContact);
        idleSome();
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.tv_num));
    }
}
