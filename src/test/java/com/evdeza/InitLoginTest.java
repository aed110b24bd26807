/*
 * Covers SDK start-up up to the first login: the privacy prompt on a first start, an init reply
 * that asks for an account, and a failed connection that is retried into a notice and then the
 * auto-login dialog. Each test starts a GameActivity, calls initialize and watches the dialogs,
 * toasts and started activities that follow. An entry appearing in game marks the point where the
 * SDK handed control back to the game, either LoginSuccess or initSuccess.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.evdeza.activity.LoginActivity;
import com.evdeza.activity.R;
import com.evdeza.dailog.AutoLoginDialog;
import com.evdeza.init.FloatMenuManage;
import com.evdeza.init.SDKManager;
import com.evdeza.service.LongRunService;
import com.evdeza.util.Constant;
import com.evdeza.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class InitLoginTest extends SdkTestBase {
    /**
     * With agreed set, the stored consent flag makes initialize skip the privacy prompt.
     */
    private GameActivity start(boolean agreed) {
        if (agreed) SharedPrefsUtil.putValue(app, "lffgame_setting", "isshowxi", true);
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static LoginActivity loginScreen(Activity from) {
        // This asserts that the started activity is the login screen before building it from the
        // same intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    @Test
    public void firstStartAgreesThenTouristLogsInAutomatically() throws Exception {
        GameActivity act = start(false);
        SDKManager.getInstance().initialize(act, listener());
        AlertDialog privacy = (AlertDialog) latestDialog();
        tap(privacy, AlertDialog.BUTTON_POSITIVE);
        // Accepting stores the consent flag, which is what lets the second start below go straight
        // to login.
        assertTrue(SharedPrefsUtil.getValue(act, "lffgame_setting", "isshowxi", false));

        waitFor(() -> latestDialog() instanceof AutoLoginDialog);
        String playerId = SharedPrefsUtil.getValue(act, "user_info", "PlayerId", "");
        assertEquals("0123", SharedPrefsUtil.getValue(act, "user_info", "floating", ""));
        waitFor(() -> !game.isEmpty());
        String sign = SharedPrefsUtil.getValue(act, "user_info", "Sign", "");
        // The login event carries the saved player id and sign in that order, followed by one more
        // field.
        assertTrue(game.get(0), game.get(0).startsWith("LoginSuccess " + playerId + " " + sign + " "));
        assertTrue(server.player(playerId) != null);
        assertTrue(FloatMenuManage.getInstance().getmFloatMenuDialog().show);
        assertEquals(LongRunService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // next start of the game: no privacy dialog stands in the way
        server.stop();
        // A fresh server and a start without setting the flag check that the second start logs in
        // from stored state alone, with no prompt to answer.
        startServer();
        game.clear();
        SDKManager.getInstance().initialize(start(false), listener());
        waitFor(() -> !game.isEmpty());
    }

    @Test
    public void loginScreenWaitsForTheGameWhenInitAsksForAnAccount() throws Exception {
        // Init code 0 makes the SDK report initSuccess and wait until the game calls login itself.
        server.setInitCode(0);
        GameActivity act = start(true);
        SDKManager.getInstance().initialize(act, listener(), false);
        waitFor(() -> !game.isEmpty());
        assertEquals("[initSuccess]", game.toString());
        assertEquals("", SDKManager.getInstance().getWyyxUrl()); // the template is stored, no player yet
        assertEquals("请登录账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        SDKManager.getInstance().login(act);
        LoginActivity login = loginScreen(act);
        // back asks for a login again; with no saved account that is the login screen, not LoginSuccess
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Three seconds of main-looper time let the delayed relogin run before a second login
        // screen is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        loginScreen(act);
        assertEquals("[initSuccess]", game.toString());
    }

    @Test
    public void retryAfterServerDownShowsNoticeThenSwitchAndBack() throws Exception {
        // Port 1 on localhost refuses connections, so the first init fails and shows the retry
        // alert.
        Constant.BASE_URL = "http://127.0.0.1:1/";
        server.setNotice("公告", "<b>停服维护</b>");
        GameActivity act = start(true);
        SDKManager.getInstance().initialize(act, listener());
        waitFor(() -> latestDialog() != null);
        AlertDialog failed = (AlertDialog) latestDialog();
        assertEquals("服务器连接失败...请检查网络或重试", shadowOf(failed).getMessage().toString());
        // The base URL is put back before tapping retry, so the retry reaches the local server.
        Constant.BASE_URL = server.baseUrl();
        tap(failed, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> latestDialog() != failed);
        AlertDialog notice = (AlertDialog) latestDialog();
        assertEquals("公告", shadowOf(notice).getTitle().toString());
        tap(notice, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> latestDialog() instanceof AutoLoginDialog);

        // Switch on the auto-login dialog stops the automatic login: after three seconds nothing
        // has reached the game and the login screen has opened.
        latestDialog().findViewById(R.id.btn_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(game.isEmpty());
        LoginActivity login = loginScreen(act);
        // Back on a login screen reached by switching finishes that screen and lets the saved
        // account log in after all.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        waitFor(() -> !game.isEmpty());
    }
}
