/*
 * Robolectric tests that drive the floating menu, and the gift, coupon and chat screens it opens,
 * against the test server. They assert on window views, started intents, toasts, clipboard text,
 * notifications and the player data the server stores. Helpers find the menu among the window
 * manager's views, open a screen by clicking through the menu and building the started activity,
 * and reach list items behind the IRecyclerView header row. List contents are awaited with waitFor
 * before the asserts.
 */
package com.evdeza;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdeza.activity.CouponActivity;
import com.evdeza.activity.CustomerServiceActivity;
import com.evdeza.activity.GiftCenterActivity;
import com.evdeza.activity.R;
import com.evdeza.httpservice.DataManager;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.init.FloatMenuManage;
import com.evdeza.init.SDKManager;
import com.evdeza.service.LongRunService;
import com.evdeza.util.ActUtil;
import com.evdeza.util.Constant;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.widget.irecyclerview.IRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float menu and the screens it opens: gift center, coupons, customer-service chat. */
public class FloatMenuTest extends SdkTestBase {
    /**
     * Returns the window-manager view that contains the menu button, or null when none is
     * attached, as after the game activity pauses.
     */
    private View menu() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.iv_float_menu) != null) return v;
        }
        return null;
    }

    /**
     * Runs the main looper's queued tasks without advancing its clock, so delayed tasks stay
     * pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes the next started intent off the queue, so the calls must follow the order in
     * which the screens were started.
     */
    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens a screen through the float menu's item and builds it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int item) throws Exception {
        // The menu button must be clicked first to show the items; only then can an item be
        // clicked.
        menu().findViewById(R.id.iv_float_menu).performClick();
        menu().findViewById(item).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        // The started intent is passed to the built activity so it gets the same extras; the
        // activity class comes from the intent's component.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Item i of an IRecyclerView (row i + 1, after the refresh header), scrolled into view if needed. */
    private static View row(RecyclerView rv, int i) {
        // Idles first so pending adapter updates are laid out; an item that is not yet bound is
        // scrolled to and laid out once more before the lookup.
        idle();
        if (rv.findViewHolderForAdapterPosition(i + 1) == null) {
            rv.scrollToPosition(i + 1);
            idle();
        }
        return rv.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void waitRows(RecyclerView rv, int n) throws Exception {
        // The wrapper counts a header row and a footer row, so n items means n + 2 rows, for
        // example 12 rows for a page of 10.
        waitFor(() -> rv.getAdapter().getItemCount() == n + 2);
    }

    @Test
    public void menuShowsAfterLoginOpensItsScreensAndFollowsTheApp() throws Exception {
        ActivityController<GameActivity> c = loginTourist();
        View m = menu();
        int[] items = {R.id.tv_float_gift, R.id.tv_float_cs, R.id.tv_float_coupon};
        Class<?>[] screens = {GiftCenterActivity.class, CustomerServiceActivity.class, CouponActivity.class};
        // Each menu item is tried in turn: the item list opens, and the click starts the matching
        // screen.
        for (int i = 0; i < 3; i++) {
            m.findViewById(R.id.iv_float_menu).performClick();
            assertEquals(VISIBLE, m.findViewById(R.id.ll_float_items).getVisibility());
            m.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        // With "02" saved under "floating", show() keeps only the customer-service item.
        SharedPrefsUtil.putValue(app, "user_info", "floating", "02");
        FloatMenuManage.getInstance().show();
        assertEquals(GONE, m.findViewById(R.id.tv_float_gift).getVisibility());
        assertEquals(VISIBLE, m.findViewById(R.id.tv_float_cs).getVisibility());
        assertEquals(GONE, m.findViewById(R.id.tv_float_coupon).getVisibility());
        // Pausing removes the menu from the window manager once the looper runs; resuming puts
        // back the same view instance.
        c.pause();
        idle();
        assertNull(menu());
        c.resume();
        assertSame(m, menu());
    }

    @Test
    public void giftCenterPagesGivesACodeOnceAndCopiesIt() throws Exception {
        loginTourist();
        String pid = SharedPrefsUtil.getValue(app, "user_info", "PlayerId", "");
        // Two gift screens are open at once, so the second can later try a gift the first has
        // already claimed.
        GiftCenterActivity a = open(R.id.tv_float_gift), b = open(R.id.tv_float_gift);
        IRecyclerView rv = a.findViewById(R.id.recycler_view), rvB = b.findViewById(R.id.recycler_view);
        waitRows(rv, 10);
        waitRows(rvB, 10);
        // the end of the list loads the last page once, even when it shows again before the page comes
        for (int dy : new int[]{5000, -5000, 5000}) rv.scrollBy(0, dy);
        waitRows(rv, 12);
        assertEquals(GONE, rv.getLoadMoreFooterView().getVisibility());
        View r = row(rv, 1);
        assertEquals("等级礼包1", text(r, R.id.tv_gift_name));
        assertEquals("剩余：91/100", text(r, R.id.tv_gift_num));
        // Row 1 shows 91 left of 100, and its progress bar shows the same 91.
        assertEquals(91, ((ProgressBar) r.findViewById(R.id.rv_progressBar)).getProgress());
        // two gifts taken before the first code comes: each gets its own
        r.findViewById(R.id.tv_get_gift).performClick();
        row(rv, 2).findViewById(R.id.tv_get_gift).performClick();
        waitFor(() -> text(row(rv, 1), R.id.tv_get_gift).equals("已领取") && text(row(rv, 2), R.id.tv_get_gift).equals("已领取"));
        // The server keeps each claimed code under the gift's key; rows 1 and 2 match the keys "2"
        // and "3" here.
        String code = server.player(pid).getAsJsonObject("Gifts").get("2").getAsString();
        assertEquals(server.player(pid).getAsJsonObject("Gifts").get("3").getAsString(), text(row(rv, 2), R.id.tv_gift_code));
        row(rv, 1).findViewById(R.id.rl_gift_all).performClick(); // the later code opened its own gift
        r = row(rv, 1);
        assertEquals(VISIBLE, r.findViewById(R.id.rl_gift_infor).getVisibility());
        assertEquals(code, text(r, R.id.tv_gift_code));
        // Copying puts the code on the clipboard and confirms with a toast.
        r.findViewById(R.id.tv_copy).performClick();
        assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.tv_close).performClick();
        assertEquals(GONE, row(rv, 1).findViewById(R.id.rl_gift_infor).getVisibility());
        // the second screen still offers it: the server refuses
        row(rvB, 1).findViewById(R.id.tv_get_gift).performClick();
        waitFor(() -> "您已经领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the first screen still has 12 items, which is 14 rows with the header
        // and footer.
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    @Test
    public void couponsShowKindStampsUseAndNone() throws Exception {
        loginTourist();
        IRecyclerView rv = this.<CouponActivity>open(R.id.tv_float_coupon).findViewById(R.id.recycler_view);
        waitRows(rv, 10);
        // Expected tip and stamp for the first four coupons; 0 means the status stamp is hidden.
        String[] tips = {"任意金额可用", "满20元可用", "任意金额可用", "满40元可用"};
        int[] stamps = {0, 0, R.mipmap.ic_coupon_expired, R.mipmap.ic_coupon_used};
        for (int i = 0; i < 4; i++) {
            View r = row(rv, i);
            assertEquals(tips[i], text(r, R.id.tv_money_tip));
            View stamp = r.findViewById(R.id.iv_coupon_status);
            assertEquals(stamps[i] == 0 ? GONE : VISIBLE, stamp.getVisibility());
            if (stamps[i] != 0) {
                // The stamp's drawable must come from the expected mipmap resource.
                assertEquals(stamps[i], shadowOf(((ImageView) stamp).getDrawable()).getCreatedFromResId());
            }
            r.findViewById(R.id.rl_layout).performClick();
            // In the toast, odd rows name a coupon and even rows name a red packet.
            assertEquals("在充值页面即可使用" + (i % 2 == 1 ? "优惠券" : "红包"),
                    ShadowToast.getTextOfLatestToast());
        }
        for (int dy : new int[]{5000, -5000, 5000}) rv.scrollBy(0, dy); // the last page, loaded once
        waitRows(rv, 12);
        assertEquals(GONE, rv.getLoadMoreFooterView().getVisibility());
        // With the player's coupons removed, a newly opened coupon screen reports none by toast,
        // and the earlier list keeps its 12 items.
        server.clearCoupons(SharedPrefsUtil.getValue(app, "user_info", "PlayerId", ""));
        open(R.id.tv_float_coupon);
        waitFor(() -> "您暂时没有优惠券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    /**
     * Scrolls to the top, then sends DOWN at y 10, two MOVEs to 400 and 1500, and UP at 1500, all
     * at x 50. The header is pulled (1500 − 10) / 2 = 745 px, far past the 50dp minimum, so the
     * release starts a refresh.
     */
    private static void pull(RecyclerView rv) {
        rv.scrollToPosition(0);
        idle();
        for (int[] e : new int[][]{{0, 10}, {2, 400}, {2, 1500}, {1, 1500}}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void chatLoadsSendsAndReceivesThroughTheService() throws Exception {
        loginTourist();
        // Logs into zone "7" named "七区"; the chat header later ends with that name in brackets.
        SDKManager.getInstance().ServerLogin("7", "七区");
        String pid = SharedPrefsUtil.getValue(app, "user_info", "PlayerId", "");
        String sid = SharedPrefsUtil.getValue(app, "user_info", "SessionId", "");
        // Seven player messages are sent straight through DataManager, each call blocking until
        // its response arrives.
        for (int i = 0; i < 7; i++) { // an earlier talk: 15 messages with the welcome
            DataManager.getInstance().sendMsg(HttpHelper.getSendMsgInfor(sid, pid, "问" + i, 0, "7", 0)).blockingFirst();
        }
        // replies while the chat is closed: mark and notification, cleared by opening the chat
        Robolectric.buildService(LongRunService.class).create();
        waitFor(() -> Constant.isHaveCSMsgNotfication);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(Constant.NOTIFICATION_CSMSGID) != null);
        assertEquals(VISIBLE, menu().findViewById(R.id.tv_float_msg).getVisibility());
        CustomerServiceActivity a = open(R.id.tv_float_cs);
        assertNull(shadowOf(nm).getNotification(Constant.NOTIFICATION_CSMSGID));
        assertEquals(GONE, menu().findViewById(R.id.tv_float_msg).getVisibility());
        String zone = text(a.getWindow().getDecorView(), R.id.tv_game_zone);
        assertTrue(zone, zone.startsWith("当前游戏：游戏") && zone.endsWith("（七区）"));
        IRecyclerView rv = a.findViewById(R.id.iRecyclerView);
        // The first page holds 12 of the 15 messages, with the last question, "问6", at item 10.
        waitRows(rv, 12);
        assertEquals("问6", text(row(rv, 10), R.id.tv_user_txt));
        // Each pull loads older messages: the first brings in all 15, with the welcome at item 0,
        // and the second finds none left.
        pull(rv);
        waitRows(rv, 15);
        assertTrue(text(row(rv, 0), R.id.tv_cs_txt).startsWith("您好，欢迎"));
        pull(rv);
        waitFor(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));
        // a reply while scrolled up: a counter badge that scrolls down
        server.csMsg(pid, 0, "请查看邮件");
        waitRows(rv, 16);
        TextView badge = a.findViewById(R.id.tv_cs_new_msg);
        assertEquals("1条新消息", badge.getText().toString());
        badge.performClick();
        idle();
        assertEquals(GONE, badge.getVisibility());
        assertTrue(ActUtil.isSlideToBottom(rv));
        // sending (the clock stands, so no poll runs): empty sends nothing; each text shows at once
        // as sent, even the second sent before the first is answered; the field clears
        EditText et = a.findViewById(R.id.et_input_msg);
        // A blank text is sent first, then two real ones; the blank send adds no row.
        for (String s : new String[]{" ", "充值没到账", "订单号123"}) {
            et.setText(s);
            a.findViewById(R.id.btn_send_msg).performClick();
        }
        // Real time passes here, up to 500 rounds of 10 ms, until the field is empty and 18 items
        // (20 rows) are listed.
        for (int i = 0; i < 500 && (et.length() > 0 || rv.getAdapter().getItemCount() < 20); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(20, rv.getAdapter().getItemCount());
        // the two requests may be answered in either order
        String sent = text(row(rv, 16), R.id.tv_user_txt) + " " + text(row(rv, 17), R.id.tv_user_txt);
        assertTrue(sent, sent.equals("充值没到账 订单号123") || sent.equals("订单号123 充值没到账"));
        // At this point the server's Msgs array for the player holds 20 entries.
        assertEquals(20, server.player(pid).getAsJsonArray("Msgs").size());
        // the replies come through the service; the list is at the bottom, so no badge
        waitRows(rv, 20);
        // Items 18 and 19 are the service's answers, each containing one of the sent texts, in
        // either order.
        String replies = text(row(rv, 18), R.id.tv_cs_txt) + text(row(rv, 19), R.id.tv_cs_txt);
        assertTrue(replies, replies.contains("充值没到账") && replies.contains("订单号123"));
        assertEquals(GONE, badge.getVisibility());
        // message types
        server.csMsg(pid, 1, server.baseUrl() + "pic.png");
        server.csMsg(pid, 2, server.baseUrl() + "agreement");
        server.csMsg(pid, 3, "LB9ABC|七日礼包");
        server.csMsg(pid, 4, "20|满100可用");
        waitRows(rv, 24);
        View image = a.findViewById(R.id.iv_cschat_image);
        // Tapping a type 1 reply opens the full image, and a touch release on the image closes it
        // again.
        row(rv, 20).findViewById(R.id.tv_cs_txt).performClick();
        assertEquals(VISIBLE, image.getVisibility());
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(GONE, image.getVisibility());
        // A type 2 reply starts an activity whose data is the sent URL; types 3 and 4 open the
        // gift and coupon screens.
        row(rv, 21).findViewById(R.id.tv_cs_txt).performClick();
        assertEquals(server.baseUrl() + "agreement", shadowOf(app).getNextStartedActivity().getDataString());
        row(rv, 22).findViewById(R.id.tv_cs_txt).performClick();
        assertEquals(GiftCenterActivity.class.getName(), started());
        row(rv, 23).findViewById(R.id.tv_cs_txt).performClick();
        assertEquals(CouponActivity.class.getName(), started());
        // Long-pressing the earlier text reply at item 15 copies its text and confirms with a
        // toast.
        row(rv, 15).findViewById(R.id.tv_cs_txt).performLongClick();
        assertEquals("请查看邮件", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文字已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
