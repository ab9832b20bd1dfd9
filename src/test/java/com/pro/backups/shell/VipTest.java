/*
 * Runs the VIP center end to end against the test server: listing plans, ordering through the
 * Alipay path, whose PayTask answers a cancel, ordering through WeChat answered by its entry
 * activity, a paid order that makes the user VIP, and the purchase history. Orders are read back
 * from the server store with lastOrder, and plans() waits until the list shows exactly the
 * expected count. Payment success is reached only by marking an order paid in the store before
 * WeChat answers OK.
 */
package com.pro.backups.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.ConsumeActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.view.SureDialog;
import com.pro.backups.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** VIP center (plans, orders, unpaid pay, a paid order) and purchase history. */
public class VipTest extends ShellTestBase {

    /**
     * Scans order ids 1 to 499 and returns the last one belonging to the phone's user, or null if
     * none matches, so the newest order is the one with the highest id.
     */
    static Store.Order lastOrder(String phone) {
        int uid = server().getStore().findUser(phone).userId;
        Store.Order last = null;
        for (int i = 1; i < 500; i++) {
            Store.Order o = server().getStore().getOrder(i);
            if (o != null && o.userId == uid) last = o;
        }
        return last;
    }

    static RecyclerView plans(VipCenterActivity v, int count) {
        RecyclerView rv = v.findViewById(R.id.rv);
        // Waits for exactly count items, unlike list() in SupportTest, so a longer list does not
        // pass.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    @Test
    public void aPlanOrderedWithAlipayStaysUnpaid() throws Exception {
        String phone = registerAndLogin();
        loadUser();
        VipCenterActivity v = open(VipCenterActivity.class);
        assertEquals("您还不是VIP会员", text(v, R.id.tv_tips));
        assertEquals(phone, text(v, R.id.tv_phone));
        RecyclerView rv = plans(v, 3);
        assertEquals("季度", text(row(rv, 1), R.id.tv_time));
        assertEquals("￥45.00", text(row(rv, 1), R.id.tv_money));
        // Selects row 1 before opening; that order then records relationId 2, one above the row
        // index.
        row(rv, 1).findViewById(R.id.lin).performClick();
        click(v, R.id.btn_open);
        // With the default pay method the PayTask answer is a cancel, so the toast reports
        // failure, the order stays at status "0" and the user's level at 0.
        waitToast("支付失败");
        Store.Order o = lastOrder(phone);
        assertEquals(1, o.type);
        assertEquals(2, o.relationId);
        assertEquals("0", o.status);
        assertEquals(0, server().getStore().findUser(phone).levelId);

        // a user who is not VIP can't buy the other plans yet
        click(v, R.id.lin_up);
        // The other tab also lists three plans; opening one as a non-VIP shows a SureDialog
        // instead of placing an order.
        plans(v, 3);
        click(v, R.id.btn_open);
        assertTrue(dialog() instanceof SureDialog);
    }

    @Test
    public void weChatPayCancelledStaysUnpaid_aPaidOrderMakesTheUserVip() throws Exception {
        String phone = registerAndLogin();
        loadUser();
        // Kept as a controller so the activity can be paused and resumed after the WeChat entry
        // activity runs; the result toast is read after the resume.
        ActivityController<VipCenterActivity> c = start(VipCenterActivity.class, new android.content.Intent(app(), VipCenterActivity.class));
        VipCenterActivity v = c.get();
        plans(v, 3);
        click(v, R.id.btn_wechat);
        click(v, R.id.btn_open);
        // the stand-in WeChat app answers "cancelled": nothing is paid
        waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
        open(WXPayEntryActivity.class, nextStarted(v, WXPayEntryActivity.class));
        c.pause().resume();
        assertEquals("支付取消", toast());
        Store.Order o = lastOrder(phone);
        assertEquals("0", o.status);
        // payType "2" records the WeChat choice made with btn_wechat, while the status stays
        // unpaid.
        assertEquals("2", o.payType);

        // only a test may mark the order paid; WeChat then answers OK
        assertTrue(server().getStore().markPaid(o.id));
        PayResp ok = new PayResp();
        ok.errCode = 0;
        wechatAnswers(WXPayEntryActivity.class, ok);
        c.pause().resume();
        assertEquals("支付成功", toast());
        waitFor(() -> text(v, R.id.tv_tips).equals("VIP会员"));
        assertEquals("月度会员", text(v, R.id.tv_tv_tips_second));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_vip_time02).getVisibility());
        v.finish();
        // Finishing after the payment reports result code 1002 to the caller.
        assertEquals(1002, shadowOf(v).getResultCode());

        // as a VIP, the third "other" plan is the one ordered
        VipCenterActivity v2 = open(VipCenterActivity.class);
        plans(v2, 3); // the VIP plans' reply sets its own list on the screen: let it come before the tab switch
        click(v2, R.id.lin_up);
        RecyclerView rv = plans(v2, 3);
        // As a VIP, row 2 of the other tab is ordered, giving type 2 and relationId 3.
        row(rv, 2).findViewById(R.id.lin).performClick();
        click(v2, R.id.btn_open);
        waitToast("支付失败");
        assertEquals(2, lastOrder(phone).type);
        assertEquals(3, lastOrder(phone).relationId);

        // purchase history lists only the paid order
        ConsumeActivity h = open(ConsumeActivity.class);
        RecyclerView list = h.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null);
        // Of the three orders, only the one marked paid is listed, with its amount shown as -18.00
        // and the WeChat pay label.
        assertEquals(1, list.getAdapter().getItemCount());
        View r = row(list, 0);
        assertEquals("月度会员", text(r, R.id.tv_content));
        assertEquals("-18.00", text(r, R.id.tv_money));
        assertEquals("微信", text(r, R.id.tv_pay_type));
    }

    @Test
    public void purchaseHistoryWithNoPaidOrderSaysSo() throws Exception {
        registerAndLogin();
        loadUser();
        VipCenterActivity v = open(VipCenterActivity.class);
        plans(v, 3);
        click(v, R.id.btn_open);
        waitToast("支付失败");
        ConsumeActivity h = open(ConsumeActivity.class);
        // With no paid order the note view turns visible and the list view is gone.
        waitFor(() -> h.findViewById(R.id.tv_order_note).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, h.findViewById(R.id.rv).getVisibility());
    }
}
