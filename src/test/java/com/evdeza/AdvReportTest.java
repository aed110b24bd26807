/*
 * Robolectric tests of AdvReport's reporting flow. They check the codes returned by getSdkState,
 * the events recorded on AppLog and the launch counter in shared preferences. They cover the
 * Toutiao gate on score mode, app id and saved level, and the platform chosen from the length of
 * the configured app name.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.evdeza.bean.BillInfo;
import com.evdeza.util.AdvReport;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToutiaoSdk;
import com.evdeza.util.XMLConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class AdvReportTest extends SdkTestBase {
    /**
     * Gson parses this lenient JSON with unquoted names and values; the fields reappear in this
     * order in the expected event "purchase:gem/g/c/2/wx/CNY/true/30".
     */
    private final BillInfo bill = new Gson().fromJson(
            "{OrderId:o9,Type:gem,Name:g,Cpid:c,Num:2,Channel:wx,Currency:CNY,Success:true,Amount:30}", BillInfo.class);

    private GameActivity game() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then, which is
     * how the delayed reports are released.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Launch count as stored under "firststar2" in the "user_info" file, or 0 if it was never
     * written.
     */
    private int launches() {
        return SharedPrefsUtil.getValue(app, "user_info", "firststar2", 0);
    }

    @Test
    public void toutiaoWaitsForScoreLevelThenReportsReachAppLog() {
        GameActivity act = game();
        AdvReport.applicationOnCreate(app);
        assertEquals(1, AdvReport.ADVPlat);
        AdvReport.activityOnCreate(act); // launch 1: scoreMode 0 refuses scoreLevel 0
        AdvReport.registUserDelay(act, true, "g", 3300, "p1");
        AdvReport.heatBeat(act, 2, null);
        // There is no report code yet after the first launch, even though a registration and a
        // heartbeat were already made.
        assertEquals("", AdvReport.getSdkState());
        assertEquals(1, launches());
        AdvReport.activityOnCreate(act); // launch 2 reads the saved level
        AdvReport.onResume(act);
        assertEquals("1", AdvReport.getSdkState());
        AdvReport.heatBeat(act, 2, null); // the pending registration goes out 2.5 s later
        // At 2.4 s the state is still "1"; the next 100 ms reaches the 2.5 s mark.
        idle(2400);
        assertEquals("1", AdvReport.getSdkState());
        idle(100);
        AdvReport.updateLevel(5);
        AdvReport.updateRoleNick("nick");
        AdvReport.recharge(true, 6, "o1");
        AdvReport.heatBeat(act, 1, bill);
        AdvReport.onExit();
        assertEquals("12345", AdvReport.getSdkState());
        // These are the exact AppLog calls in order: setup and init with the app id, the resume,
        // the registration, the level, the role name, the recharge of 6 and the bill, and then the
        // OAID observer removed on exit.
        assertEquals(Arrays.asList("setEncryptAndCompress:true", "init:164523/1", "setOaidObserver:true", "onResume",
                "register:b/true", "update_level:5", "create_gamerole:nick",
                "purchase:game/gold/Gamestudio1/1/weixin/CNY/true/6", "purchase:gem/g/c/2/wx/CNY/true/30",
                "setOaidObserver:false"), AppLog.events);
        // After the registration report, "registnew" is stored as false.
        assertFalse(SharedPrefsUtil.getValue(app, "user_info", "registnew", true));
    }

    @Test
    public void toutiaoGatesOnScoreModeAndAppId() throws Exception {
        GameActivity act = game();
        AdvReport.activityOnCreate(act);
        Field sdk = ToutiaoSdk.class.getDeclaredField("toutiaoSdk");
        sdk.setAccessible(true);
        // scoreMode, appId, saved scoreLevel, inits
        int[][] cases = {{0, 164523, 1, 0}, {0, 10, 2, 0}, {0, 11, 2, 1}, {1, 11, 1, 0}, {1, 11, 0, 1}, {2, 11, 1, 1}};
        for (int[] c : cases) {
            // Clears the private singleton through reflection, so each case starts with no
            // ToutiaoSdk instance.
            sdk.set(null, null);
            AdvReport.scoreMode = c[0];
            AdvReport.toutiaoAppId = c[1];
            AdvReport.heatBeat(act, c[2], null);
            AdvReport.activityOnCreate(act);
            assertEquals(Arrays.toString(c), c[3] == 1 ? "1" : "", AdvReport.getSdkState());
        }
    }

    @Test
    public void nameLengthPicksPlatformAndMotherChannelSkipsCounter() throws Exception {
        GameActivity act = game();
        Field name = XMLConfig.class.getDeclaredField("toutiaoAppName");
        name.setAccessible(true);
        // Pairs of name length and expected platform on each side of the 10/11 and 20/21
        // boundaries: 10 gives 1, 11 and 20 give 3, and 21 gives 2.
        int[][] lenPlat = {{10, 1}, {11, 3}, {20, 3}, {21, 2}};
        for (int[] lp : lenPlat) {
            name.set(XMLConfig.getInstance(app), "abcdefghijklmnopqrstu".substring(0, lp[0]));
            AdvReport.isLoadConfig = false;
            AdvReport.applicationOnCreate(app);
            assertEquals(lp[1], AdvReport.ADVPlat);
        }
        // The loop ends on length 21, so platform 2 is active here.
        assertEquals("1", AdvReport.getSdkState()); // GDT starts with the application
        AdvReport.activityOnCreate(act);
        AdvReport.registUserDelay(act, false, "g", 3300, "k");
        AdvReport.registUserDelay(act, true, "g", 3300, "k");
        idle(3300);
        AdvReport.updateLevel(5);
        AdvReport.recharge(true, 6, "o1");
        AdvReport.heatBeat(act, 2, bill);
        assertEquals("12345", AdvReport.getSdkState());
        assertEquals(1, launches());

        // A 15-character name falls between the lengths 11 and 20, which the loop above mapped to
        // platform 3.
        name.set(XMLConfig.getInstance(app), "abcdefghijklmno");
        AdvReport.isLoadConfig = false;
        AdvReport.loadXmlConfig(app);
        AdvReport.channelId = "88187";
        AdvReport.activityOnCreate(act); // Monitor at once, no launch counted
        assertEquals(1, launches());
        AdvReport.registUserDelay(act, false, "g", 3300, "k"); // returning role: retention
        AdvReport.updateRoleNick("n");
        idle(3300);
        // Only codes "1", "3" and "6" are expected, and nothing is sent to AppLog under this
        // channel.
        assertEquals("136", AdvReport.getSdkState());
        assertTrue(AppLog.events.isEmpty());
    }
}
