/*
 * Drives the SDK through in-game calls against the local server: role reports, recharge with its
 * tourist gates, the pay page and pay result callback, ad-layer reports of recharges, the update
 * dialog and download, and exit. Most tests reach a logged-in state through login(), which takes
 * the activity from loginTourist(). The update tests use start() instead, so the update dialog
 * appears before any login event. Server-side player data is read back through stored(), keyed by
 * the player id in the first game event, and every asynchronous step is awaited with waitFor
 * rather than assumed done.
 */
package com.evdeza;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.evdeza.activity.R;
import com.evdeza.activity.RechargeWebViewActivity;
import com.evdeza.activity.TouristRegisterActivity;
import com.evdeza.dailog.UpdateDialog;
import com.evdeza.init.FloatMenuManage;
import com.evdeza.init.SDKManager;
import com.evdeza.init.SDKPayListener;
import com.evdeza.init.SDkExitListener;
import com.evdeza.service.LongRunService;
import com.evdeza.service.UpdateService;
import com.evdeza.util.AdvReport;
import com.evdeza.util.Constant;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToutiaoSdk;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** In-game jobs on a logged-in SDK: role reports, recharge, pay result, update, exit. */
public class InGameTest extends SdkTestBase {
    /**
     * Set by start() or login(). Later steps use it as the game screen the SDK was handed.
     */
    private GameActivity act;

    /** A game screen initializes the SDK, consent already given on an earlier start. */
    private SDKManager start() {
        act = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Storing the consent flag before initialize skips the privacy prompt that InitLoginTest
        // answers by hand, so the first dialog a test sees comes from the server reply.
        SharedPrefsUtil.putValue(act, "lffgame_setting", "isshowxi", true);
        SDKManager.getInstance().initialize(act, listener());
        return SDKManager.getInstance();
    }

    private SDKManager login() throws Exception {
        act = loginTourist().get();
        return SDKManager.getInstance();
    }

    private String stored(String key) {
        // The player id is the second space-separated word of the first game event. The method
        // returns null while the server holds no such key, so waitFor polls stay false until the
        // report has arrived.
        JsonElement e = server.player(game.get(0).split(" ")[1]).get(key);
        return e == null ? null : e.getAsString();
    }

    private static AlertDialog alert() {
        // This is Robolectric's latest alert, which may still be an older one, so callers that
        // expect a new alert compare against the previous instance.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void roleReportsReachServerAndNoticeShows() throws Exception {
        SDKManager sdk = login();
        sdk.ServerLogin("s1", "一区");
        waitFor(() -> "一区".equals(stored("AreaName")));
        sdk.UpdateLevel("s1", "张三", 12);
        waitFor(() -> "张三".equals(stored("NickName")));
        // The notice is set only after the first two reports, so it is the level-13 report whose
        // reply brings it back and shows it as an alert.
        server.setNotice("维护公告", "<b>今晚维护</b>");
        // An empty nickname in this report leaves both the stored and the cached name at the
        // previous value, as the assertions below check.
        sdk.UpdateLevel("s1", "", 13);
        waitFor(() -> alert() != null);
        assertEquals("维护公告", shadowOf(alert()).getTitle().toString());
        assertEquals("13 张三", stored("Level") + " " + stored("NickName"));
        assertEquals("张三", sdk.getNickName());
        assertEquals(13, sdk.getUserLevel());
        sdk.UpdateNickName("s1", "李四");
        waitFor(() -> "李四".equals(stored("NickName")));
        assertEquals("李四 13 s1", sdk.getNickName() + " " + stored("Level") + " " + stored("AreaId"));
        String[] l = game.get(0).split(" ");
        // The wyyx link is built from the server base, then the user id, sign and timestamp taken
        // from the first game event, in that order.
        assertEquals(server.baseUrl() + "wyyx?userid=" + l[1] + "&sign=" + l[2] + "&timestamp=" + l[3],
                sdk.getWyyxUrl());
    }

    @Test
    public void touristPaysLaterThroughPayPageAndGameLearnsResult() throws Exception {
        SDKManager sdk = login();
        List<String> pay = new ArrayList<>();
        sdk.setSDKPayListener(new SDKPayListener() {
            public void success(int amount) {
                pay.add("success " + amount);
            }

            public void exit() {
                pay.add("exit");
            }
        });
        // An empty server id is refused with a toast before any dialog or page opens.
        sdk.Recharge("", 6);
        assertEquals("参数错误，没有获取到serverId", ShadowToast.getTextOfLatestToast());
        sdk.Recharge("s1", 6, "", "礼包");
        tap(alert(), AlertDialog.BUTTON_NEGATIVE); // 下次再说, realName 1
        // With realName 1 the negative button still lets the tourist go on, so the pay page is the
        // next started activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        RechargeWebViewActivity page = Robolectric.buildActivity(RechargeWebViewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        Uri u = Uri.parse(url);
        String order = u.getQueryParameter("OrderId");
        // The SDK makes the order id, which must start with LFF. The other query values echo the
        // call's arguments, with Money as 6.0 from the int 6, plus the stored session id.
        assertTrue(url, url.startsWith(server.baseUrl() + "pay?") && order.startsWith("LFF"));
        assertEquals("s1 6.0 礼包 " + SharedPrefsUtil.getValue(app, "user_info", "SessionId", ""),
                u.getQueryParameter("ServerId") + " " + u.getQueryParameter("Money") + " "
                        + u.getQueryParameter("CustomInfo") + " " + u.getQueryParameter("SessionId"));
        String html; // what the web view shows
        // Fetching the same URL directly shows that the server page knows the new order and
        // reports it unpaid.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), UTF_8);
        }
        assertTrue(html, html.contains(order) && html.contains("未支付"));
        page.findViewById(R.id.iv_close).performClick(); // closing the page asks for the result
        // Closing the page reports exit through the listener while the order is still unpaid.
        waitFor(() -> !pay.isEmpty());
        assertTrue(page.isFinishing());
        // Only after the server marks the order paid does checkRecharge report success with the
        // amount, so the listener logs exactly exit and then success 6.
        assertTrue(server.markPaid(order, 6));
        sdk.checkRecharge();
        waitFor(() -> pay.size() == 2);
        assertEquals("[exit, success 6]", pay.toString());

        // With realName set to 2, the same negative button no longer leads anywhere: no activity
        // starts.
        SharedPrefsUtil.putValue(app, "user_info", "realName", 2);
        sdk.Recharge("s1", 6);
        tap(alert(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void touristBindsPhoneThenRechargeGoesStraightOn() throws Exception {
        SDKManager sdk = login();
        sdk.Recharge("s1", 30, "A1");
        tap(alert(), AlertDialog.BUTTON_POSITIVE); // 立即绑定
        Intent intent = shadowOf(app).getNextStartedActivity();
        // EnterType 2 is what the recharge gate passes to the register screen it opens.
        assertEquals(2, intent.getIntExtra("EnterType", 0));
        TouristRegisterActivity bind = Robolectric.buildActivity(TouristRegisterActivity.class, intent).setup().get();
        String phone = "13800001111";
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.tv_get_code).performClick();
        // The server records the sent code, so the test reads the code there instead of waiting
        // for a message.
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.smsCode(phone));
        ((EditText) bind.findViewById(R.id.et_password)).setText("abc123");
        bind.findViewById(R.id.btn_submit).performClick();
        // Binding ends by finishing the screen. By then the server holds the phone and the local
        // bindMobile flag is set.
        waitFor(bind::isFinishing);
        assertEquals(phone, stored("Mobile"));
        assertTrue(SharedPrefsUtil.getValue(app, "user_info", "bindMobile", false));
        // With bindMobile set, the same recharge skips the binding alert and starts the pay page
        // at once, carrying the third argument as OrderId.
        sdk.Recharge("s1", 30, "A1");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A1", intent.getStringExtra("OrderId"));
    }

    @Test
    public void rechargeReceiveReportsToAdLayerByMode() throws Exception {
        SDKManager sdk = login();
        SharedPrefsUtil.putValue(app, "user_info", "scoreLevel", 2);
        AdvReport.activityOnCreate(act);
        // The ad layer starts in the background. Its state string beginning with 1 is taken as the
        // sign that it is ready for reports.
        waitFor(() -> ToutiaoSdk.getInstance().getSdkState().startsWith("1"));
        // TTRecharge is private, so reflection reads the mode that the init reply set and lets
        // each case below overwrite it.
        Field mode = SDKManager.class.getDeclaredField("TTRecharge");
        mode.setAccessible(true);
        assertEquals(1, mode.getInt(sdk)); // from the init reply
        // mode success amount -> what the ad layer got ("-": nothing)
        for (String c : new String[]{"1 false 5 false/5", "1 true 7 true/7", "2 true 999 true/10", "2 false 9 -",
                "5 true 10 true/10", "5 true 101 -", "6 true 1000 true/1000", "6 true 1001 -", "7 true 99 -",
                "7 true 100 true/100", "8 true 199 -", "8 true 200 true/200", "0 true 50 -", "9 true 50 -"}) {
            // Each case reads as mode, success flag, amount and expected report. Mode 1 passes the
            // flag and amount through even on failure. Mode 2 turns a successful 999 into 10 and
            // drops a failure. Mode 5 reports 10 but not 101, mode 6 reports 1000 but not 1001,
            // mode 7 reports 100 but not 99, and mode 8 reports 200 but not 199. Modes 0 and 9
            // report nothing.
            String[] p = c.split(" ");
            assertEquals(c, p[3], report(sdk, mode, Integer.parseInt(p[0]), Boolean.parseBoolean(p[1]),
                    Integer.parseInt(p[2])));
        }
        // Modes 3 and 4 report a varying value for an amount of 1, so fifty draws check only its
        // shape: a multiple of 10 from 10 to 100 for mode 3, and a multiple of 20 from 20 to 1000
        // for mode 4. substring(5) drops the "true/" prefix.
        for (int i = 0; i < 50; i++) {
            int r3 = Integer.parseInt(report(sdk, mode, 3, true, 1).substring(5));
            int r4 = Integer.parseInt(report(sdk, mode, 4, true, 1).substring(5));
            assertTrue(r3 + " " + r4, r3 % 10 == 0 && r3 >= 10 && r3 <= 100 && r4 % 20 == 0 && r4 >= 20 && r4 <= 1000);
        }
    }

    private static String report(SDKManager sdk, Field mode, int m, boolean ok, int amount) throws Exception {
        mode.setInt(sdk, m);
        // Clearing first makes the first event the one this call produced.
        AppLog.events.clear();
        sdk.RechargeReceive(ok, amount, "o1");
        if (AppLog.events.isEmpty()) return "-";
        String e = AppLog.events.get(0);
        // This keeps the last two slash-separated parts of the event, the flag and the amount, so
        // an event ending in x/true/7 gives true/7.
        return e.substring(e.lastIndexOf('/', e.lastIndexOf('/') - 1) + 1);
    }

    @Test
    public void updateDownloadsApkAndCancelGoesOnToLogin() throws Exception {
        // false here and true in the next test choose between an update that holds up the login
        // and one that lets the login go on while it downloads.
        server.setUpdate("2.0", false);
        start();
        waitFor(() -> latestDialog() instanceof UpdateDialog);
        Dialog d = latestDialog();
        assertEquals("发现新版本 2.0", text(d, "tv_update_version"));
        d.findViewById(R.id.btn_update).performClick();
        // The update button only starts UpdateService. The test builds and runs that service
        // itself, because Robolectric records service starts without running them.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The download finishes off the main thread, and its end shows up as the install activity
        // being started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, whose bytes must match what the server
        // sent.
        File apk = new File(install.getData().getPath());
        assertEquals("lffgame.apk", apk.getName());
        assertEquals("stand-in update package\n", new String(Files.readAllBytes(apk.toPath()), UTF_8));
        // The update notification is looked up by its fixed id and must show the download-complete
        // title once the file is in place.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Constant.NOTIFICATION_UPDATEID);
        assertEquals("下载完成，点击安装", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        d.onBackPressed();
        assertTrue(d.isShowing() && game.isEmpty()); // a foreground update holds the login
        // Only cancel dismisses the foreground dialog and lets the login go on.
        d.findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> !game.isEmpty());
        assertFalse(d.isShowing());
    }

    @Test
    public void backstageUpdateClosesDialogAndLoginGoesOn() throws Exception {
        server.setUpdate("2.1", true);
        start();
        waitFor(() -> latestDialog() instanceof UpdateDialog);
        Dialog d = latestDialog();
        d.findViewById(R.id.btn_update).performClick();
        // In the background case the update button closes the dialog itself, and the login goes on
        // while the service downloads.
        assertFalse(d.isShowing());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> !game.isEmpty());
    }

    @Test
    public void exitAsksServerThenPlayerThenClearsEverything() throws Exception {
        SDkExitListener exit = () -> game.add("exit");
        SDKManager.getInstance().ExitGame(exit); // before init: at once
        assertEquals("[exit]", game.toString());
        game.clear();
        SDKManager sdk = login();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The test posts a notification of its own, so the check after exit shows that every
        // notification is cleared, not only the SDK's.
        nm.notify(7, new Notification());
        sdk.ExitGame(exit);
        waitFor(() -> alert() != null);
        AlertDialog ask = alert();
        assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
        tap(ask, AlertDialog.BUTTON_POSITIVE); // 取 消
        // The positive button here cancels: game still holds only the earlier exit event, and the
        // float menu is still there.
        assertEquals(1, game.size());
        assertNotNull(FloatMenuManage.getInstance().getmFloatMenuDialog());
        sdk.ExitGame(exit);
        // The wait is for a new alert instance, because the latest one is still the cancelled
        // question.
        waitFor(() -> alert() != ask);
        tap(alert(), AlertDialog.BUTTON_NEGATIVE); // 是 的
        waitFor(() -> game.contains("exit"));
        // A confirmed exit removes the float menu, clears notifications and stops both the update
        // and the long-run service. The two stops are compared as a set, so their order does not
        // matter.
        assertNull(FloatMenuManage.getInstance().getmFloatMenuDialog());
        assertEquals(0, shadowOf(nm).size());
        assertEquals(new HashSet<>(Arrays.asList(UpdateService.class.getName(), LongRunService.class.getName())),
                new HashSet<>(Arrays.asList(shadowOf(app).getNextStoppedService().getComponent().getClassName(),
                        shadowOf(app).getNextStoppedService().getComponent().getClassName())));
    }
}
