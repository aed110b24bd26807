package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evdeza.dailog.AutoLoginDialog;
import com.evdeza.init.SDKManager;
import com.evdeza.service.LongRunService;
import com.evdeza.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitLoginTest extends SdkTestBase {
    @Test
    public void firstStartAgreesThenTouristLogsInAutomatically() throws Exception {
        GameActivity act = Robolectric.buildActivity(GameActivity.class).setup().get();
        SDKManager.getInstance().initialize(act, listener());
        AlertDialog privacy = (AlertDialog) latestDialog();
        tap(privacy, AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPrefsUtil.getValue(act, "lffgame_setting", "isshowxi", false));

        waitFor(() -> latestDialog() instanceof AutoLoginDialog);
        String playerId = SharedPrefsUtil.getValue(act, "user_info", "PlayerId", "");
        assertEquals("0123", SharedPrefsUtil.getValue(act, "user_info", "floating", ""));
        waitFor(() -> !game.isEmpty());
        String sign = SharedPrefsUtil.getValue(act, "user_info", "Sign", "");
        assertTrue(game.get(0), game.get(0).startsWith("LoginSuccess " + playerId + " " + sign + " "));
        assertTrue(server.player(playerId) != null);
        assertEquals(LongRunService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
