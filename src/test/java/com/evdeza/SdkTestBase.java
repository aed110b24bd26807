package com.evdeza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.evdeza.init.SDkInitListener;
import com.evdeza.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/** Starts the stand-in server, points the SDK at it and clears the SDK's process-wide state. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Application app;
    /** What the SDK handed the game through SDkInitListener, one entry a call. */
    protected final List<String> game = new ArrayList<>();

    /** A game screen as a game writes it. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void startServer() throws Exception {
        for (String[] f : new String[][]{{"init.SDKManager", "instance"}, {"init.FloatMenuManage", "instance"},
                {"util.XMLConfig", "instance"}, {"util.ToutiaoSdk", "toutiaoSdk"}, {"util.GDTSdk", "gdtSdk"},
                {"util.MonitorSdk", "monitorSdk"}, {"rxbus2.RxBus", "instance"}}) {
            Field field = Class.forName("com.evdeza." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.evdeza.util.AdvReport.isLoadConfig = false;
        com.evdeza.util.ActUtil.isLongRunService = false;
        com.evdeza.activity.CustomerServiceActivity.open = false;
        Constant.isHaveCSMsgNotfication = false;
        AppLog.events.clear();
        server = new PlatformServer().start();
        Constant.BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SDkInitListener listener() {
        return new SDkInitListener() {
            @Override
            public void LoginSuccess(String userid, String sign, String timestamp) {
                game.add("LoginSuccess " + userid + " " + sign + " " + timestamp);
            }

            @Override
            public void initSuccess() {
                game.add("initSuccess");
            }

            @Override
            public void ExitGame() {
                game.add("ExitGame");
            }
        };
    }

    /** A game that initializes the SDK in onCreate, consent given earlier; returns once the tourist is logged in. */
    protected ActivityController<GameActivity> loginTourist() throws Exception {
        com.evdeza.util.SharedPrefsUtil.putValue(app, "lffgame_setting", "isshowxi", true);
        ActivityController<GameActivity> c = org.robolectric.Robolectric.buildActivity(GameActivity.class).create();
        com.evdeza.init.SDKManager.getInstance().initialize(c.get(), listener());
        c.start().resume().visible();
        waitFor(() -> !game.isEmpty());
        return c;
    }

    /** Runs the main looper, letting replies from the server in, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Taps a button of an AlertDialog; its handler runs on the main looper. */
    protected static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", "com.evdeza.activity");
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
