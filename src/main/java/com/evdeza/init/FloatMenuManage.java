/*
 * Keeps one process-wide manager for the floating menu dialog and ties its visibility to whether
 * any activity is in the foreground. initFloatMenu must run first: it stores the activity, runs
 * AdvReport.activityOnCreate, builds the FloatMenuDialog once and registers a single lifecycle
 * listener. That listener counts resumed activities and calls resume when the count reaches 1 and
 * pause when it drops back to 0, passing both moments on to AdvReport. show decides from a stored
 * preference whether to display the menu and prompts for the overlay permission. destory drops the
 * dialog, so resume, pause and the setters do nothing until initFloatMenu builds a new one.
 */
package com.evdeza.init;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.evdeza.floatmenu.FloatMenuDialog;
import com.evdeza.util.AdvReport;
import com.evdeza.util.CheckOpUtils;
import com.evdeza.util.Constant;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.SharedPrefsUtil;

public class FloatMenuManage {
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a reference to an object that is not yet fully constructed.
     */
    private volatile static FloatMenuManage instance;
    /**
     * Built by initFloatMenu and set to null by destory; every method that touches it checks for
     * null first, so calls made before init or after destory leave it alone.
     */
    private FloatMenuDialog mFloatMenuDialog;
    private static final String TAG = FloatMenuManage.class.getSimpleName();
    /**
     * The activity from the latest initFloatMenu call; show reads preferences and shows the
     * permission prompt through it, so show depends on initFloatMenu having run.
     */
    private Activity mApp;
    /**
     * True while at least one activity is resumed; only the lifecycle listener below writes it.
     */
    public static boolean foreground = false;
    /**
     * Resumed minus paused activities. Android pauses the old activity before it resumes the next,
     * so switching from A to B takes the count 1, 0, 1, which calls pause and then resume in quick
     * succession.
     */
    private int mFinalCount = 0;
    /**
     * The lifecycle callback is registered once, however often initFloatMenu runs.
     */
    private boolean appListenerSet = false;

    private FloatMenuManage() {

    }

    public static FloatMenuManage getInstance() {

        if (instance == null) {
            synchronized (FloatMenuManage.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new FloatMenuManage();
                }
            }
        }
        return instance;
    }

    public Activity getMainActivity() {
        return mApp;
    }

    public FloatMenuDialog getmFloatMenuDialog() {
        return mFloatMenuDialog;
    }

    /**
     * 提示权限
     *
     * @param activity
     */
    public void checkPermiss(final Activity activity) {
        // Only logs a CheckOpUtils result; the decision below does not use it.
        LogUtilSDcard.e("LFF", "aa=" + CheckOpUtils.isMiuiFloatWindowOpAllowed(activity));
        // Before API 23 the overlay permission is granted at install time, so there is nothing to
        // ask.
        if (Build.VERSION.SDK_INT < Constant.VERSION_CODES_M) {
            //无需动态授权
            return;
        }
        // Settings.canDrawOverlays exists from API 23, and the check above guarantees that level
        // at this point.
        if (Settings.canDrawOverlays(activity)) {
            //有权限
            return;
        }
        // setCancelable(false) blocks dismissal by the back key or an outside touch, so the user
        // must pick a button. The negative one only closes the dialog and stores nothing, so the
        // prompt can appear again on the next check.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage("为了提供更好的服务，比如礼包、客服、修改密码等功能，请您务必开启浮窗权限！")
                .setCancelable(false)
                .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                    // The click can only happen after the API 23 check above has passed, which is
                    // what this annotation tells lint.
                    @TargetApi(23)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtilSDcard.e(7, TAG, "去授权浮窗权限");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // The package: URI opens the overlay settings page for this app rather
                        // than the list of all apps.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("下次再说", null)
                .show();

    }

    /**
     * 初始化
     *
     * @param app
     */
    public void initFloatMenu(Activity app) {
        // Overwritten on every call, so show and checkPermiss use the activity passed most
        // recently.
        mApp = app;
        SYSLog.sys("A", 1, "v" + Constant.SDKVERSION);
        // Loads the reporting config and may start a runtime permission request on this activity.
        AdvReport.activityOnCreate(app);

        // Read with default false when the key is absent.
        boolean isVip = SharedPrefsUtil.getValue(app, Constant.USER_INFO_SP_NAME, Constant.USER_ISVIP, false);
        LogUtilSDcard.e("isVip", "isVip=" + isVip);

        // Only the first call builds the dialog, on the application context rather than the
        // activity. A VIP flag that changes later takes effect only after destory and another
        // initFloatMenu.
        if (mFloatMenuDialog == null) {
            mFloatMenuDialog = new FloatMenuDialog(app.getApplicationContext(), isVip);
        }

        // Repeated calls reach setAppListener, which registers only once.
        setAppListener(mApp.getApplication());
    }

    //生命周期监听
    public void setAppListener(Application application) {
        // registerActivityLifecycleCallbacks appeared in API 14, so older devices get no listener,
        // and resume and pause are never called from here.
        if (Build.VERSION.SDK_INT < Constant.VERSION_CODES_14 || appListenerSet)
            return;
        // Set before registering, so every later call returns at the check above.
        appListenerSet = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mFinalCount++;
                LogUtilSDcard.e("onActivityStarted", mFinalCount + "");
                // Only the step from 0 to 1 counts as coming to the foreground; a second resumed
                // activity (count 2) changes nothing.
                if (mFinalCount == 1) {
                    foreground = true;
                    LogUtilSDcard.e("onActivityStarted", mFinalCount + "应用回到前台");
                    resume();
                    AdvReport.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mFinalCount--;
                LogUtilSDcard.e("onActivityStopped", mFinalCount + "");
                // Only the step back to 0 counts as leaving the foreground; the menu is hidden and
                // AdvReport is told through onPause.
                if (mFinalCount == 0) {
                    foreground = false;
                    LogUtilSDcard.e("onActivityStopped", mFinalCount + "应用退出前台");
                    pause();
                    AdvReport.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 显示浮窗
     */
    public void show() {
        // The default is "", so a missing key behaves like an empty value.
        String floating = SharedPrefsUtil.getValue(mApp, Constant.USER_INFO_SP_NAME, Constant.USER_FLOATING, "");
        if (TextUtils.isEmpty(floating)) {
            return;
        }

        // The menu shows only when the value contains the character 0 somewhere; for example "0"
        // or "10" continue, while "12" returns here.
        if (!floating.contains("0")) {
            return;
        }

        // The prompt runs before the null check and does not block, so the menu shows at once,
        // even while the prompt is still open.
        checkPermiss(mApp);

        if (mFloatMenuDialog == null)
            return;
        // The whole preference string goes to hiddenMenuIcon before the dialog is shown.
        mFloatMenuDialog.hiddenMenuIcon(floating);
        mFloatMenuDialog.show();
    }

    /**
     * 重新显示浮窗
     */
    public void resume() {
        // Acts only when the dialog's own show field is true, so the lifecycle listener does not
        // display a menu whose field marks it as not shown.
        if (mFloatMenuDialog != null && mFloatMenuDialog.show == true) {
            mFloatMenuDialog.show();
        }

    }

    /**
     * 窗口隐藏
     */
    public void pause() {
        // Same guard as resume, so hiding only touches a menu whose show field is true.
        if (mFloatMenuDialog != null && mFloatMenuDialog.show == true) {
            mFloatMenuDialog.hide();
        }

    }

    /**
     * 关闭浮窗
     */
    public void destory() {
        if (mFloatMenuDialog != null) {
            mFloatMenuDialog.destory();
            // Nulling the field makes the next initFloatMenu build a fresh dialog and turns the
            // other methods into no-ops until then.
            mFloatMenuDialog = null;
        }
    }

    /**
     * 收到新消息显示消息后显示问号
     */
    public void setMsgShow(boolean state) {
        if (mFloatMenuDialog != null) {
            // Forwarded only when a dialog exists; otherwise the state is dropped, not kept for a
            // later dialog.
            mFloatMenuDialog.setMsgShow(state);
        }
    }

    /**
     * 显示/隐藏活动图标
     *
     * @param state
     */
    public void changeEventIcon(boolean state) {
        if (mFloatMenuDialog != null) {
            // As with setMsgShow, the state is lost when there is no dialog.
            mFloatMenuDialog.changeEventInfo(state);
        }
    }
}
