/*
 * Drives a game's side of the SDK under Robolectric. It starts a local PlatformServer and points
 * Constant.BASE_URL at it, grants permissions and runs AdvReport.applicationOnCreate. It then
 * builds GameActivity, whose onCreate hands SDKManager a listener that prints each callback. The
 * run taps the positive button of the latest AlertDialog, then pumps the main looper until
 * LoginSuccess sets loggedIn or the loop gives up, printing every new dialog it meets. loggedIn is
 * the only state shared between the listener and the polling loop.
 */
package com.evdeza.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evdeza.init.SDKManager;
import com.evdeza.init.SDkInitListener;
import com.evdeza.util.AdvReport;
import com.evdeza.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

/**
 * A game's part, run under Robolectric against the stand-in platform server: the game screen
 * initialises the SDK and prints what the SDK hands back.
 * Run: mvn -B -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Written by the listener's LoginSuccess and read by the polling loop; volatile so a write
     * made on another thread is seen by the loop's next check.
     */
    private static volatile boolean loggedIn;

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SDKManager.getInstance().initialize(this, new SDkInitListener() {
                @Override
                public void LoginSuccess(String userid, String sign, String timestamp) {
                    System.out.println("game <- LoginSuccess(" + userid + ", " + sign + ", " + timestamp + ")");
                    loggedIn = true;
                }

                @Override
                public void initSuccess() {
                    System.out.println("game <- initSuccess()");
                }

                @Override
                public void ExitGame() {
                    System.out.println("game <- ExitGame()");
                }
            });
        }
    }

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer().start();
        // Set before AdvReport and the activity run, so anything they read from Constant.BASE_URL
        // already points at the local server.
        Constant.BASE_URL = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // The player allows what the SDK asks for.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AdvReport.applicationOnCreate(app);
        Robolectric.buildActivity(GameActivity.class).setup();

        // Casts whatever dialog the SDK showed last during setup; this only works while that first
        // dialog is an AlertDialog.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("SDK shows: " + shadowOf(privacy).getTitle());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the player taps "同意"

        Dialog shown = privacy;
        // Gives up after at most 200 rounds, each 100 ms of looper time plus 20 ms of real sleep,
        // so at least 4 s of real waiting; it stops early once loggedIn turns true.
        for (int i = 0; i < 200 && !loggedIn; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The real sleep gives work on other threads time to post back to the main looper,
            // which idleFor alone does not wait for.
            Thread.sleep(20);
            Dialog latest = ShadowDialog.getLatestDialog();
            // Compares by identity, so each dialog is printed once, when it first becomes the
            // latest.
            if (latest != shown && latest != null) {
                shown = latest;
                // Dialogs holding a tv_login_name view print that text; any other is treated as an
                // AlertDialog and prints its message.
                TextView name = latest.findViewById(com.evdeza.activity.R.id.tv_login_name);
                System.out.println("SDK shows: " + latest.getClass().getSimpleName() + " " + (name != null
                        ? name.getText() : shadowOf((AlertDialog) latest).getMessage()));
            }
        }
        server.stop();
    }
}
