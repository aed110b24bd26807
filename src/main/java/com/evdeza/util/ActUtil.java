package com.evdeza.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeza.activity.WebViewActivity;
import com.evdeza.bean.InitInfor;
import com.evdeza.bean.LoginUser;
import com.evdeza.bean.NoticeBean;
import com.evdeza.bean.UserInfor;
import com.evdeza.init.NoticeListener;
import com.evdeza.service.LongRunService;
import com.evdeza.service.UpdateService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActUtil {
    /**
     * Every save and read here uses this one file name; AdSdk reads USER_REGIST_NEW from the same
     * file.
     */
    private static final String SP = Constant.USER_INFO_SP_NAME;
    /**
     * Set by LongRunService itself while it runs.
     */
    public static boolean isLongRunService = false;

    /*********服务*********/
    public static void startLongRunService(Context context) {
        context.startService(new Intent(context, LongRunService.class));
    }

    public static void stopLongRunService(Context context) {
        context.stopService(new Intent(context, LongRunService.class));
    }

    public static void startUpdateService(Context context, int type, String url) {
        // These extra keys match what UpdateService reads; a null url makes the download fail
        // rather than start.
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    public static void stopUpdateService(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }

    //清除通知，id 为 0 时清除全部
    public static void clearNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, so 0 cannot serve as a real id for
        // this method.
        if (id == 0) nm.cancelAll();
        else nm.cancel(id);
    }

    /*********保存数据*********/
    //区服信息，areaName 为 null 时保留原来的
    public static void saveServerInfo(Context context, String areaId, String areaName) {
        // areaId is always written, even when null; only areaName is optional.
        SharedPrefsUtil.putValue(context, SP, Constant.USER_AREAID, areaId);
        if (areaName != null) SharedPrefsUtil.putValue(context, SP, Constant.USER_AREANAME, areaName);
    }

    public static void saveInitDataInfor(Context context, InitInfor infor, String installApp) {
        // The install info is stored before the null check, so it is saved even when infor is
        // null.
        SharedPrefsUtil.putValue(context, SP, Constant.USER_INSTALL_NFO, installApp);
        if (infor == null) return;
        InitInfor.ServerInfo s = infor.getServerInfo();
        if (s != null) {
            SharedPrefsUtil.putValue(context, SP, Constant.USER_GAMECODE, s.getGameCode());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_APPNAME, s.getAppName());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_WXAPPID, s.getWxAppid());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_THIRDAPP, s.getThirdApp());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_XYWZ_URL, s.getXywzurl());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_WYYX_URL, s.getWyyxurl());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_PAYURL, s.getPayUrl());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_FLOATING, s.getFloating());
            SharedPrefsUtil.putValue(context, SP, Constant.USER_ISVIP, s.isVip());
        }
        // The nulls keep any previously saved name, phone and password unchanged.
        if (infor.getUserInfo() != null) saveUserInfor(context, infor.getUserInfo(), null, null, null);
    }

    //登录信息，name/phone/pwd 为 null 时不保存
    public static void saveUserInfor(Context context, UserInfor user, String name, String phone, String pwd) {
        // user must not be null, because its getters are called directly.
        SharedPrefsUtil.putValue(context, SP, Constant.USER_SESSIONID, user.getSessionId());
        SharedPrefsUtil.putValue(context, SP, Constant.USER_PLAYERID, user.getPlayerId());
        SharedPrefsUtil.putValue(context, SP, Constant.USER_SIGN, user.getSign());
        SharedPrefsUtil.putValue(context, SP, Constant.USER_TIMESTAMP, user.getTimestamp());
        SharedPrefsUtil.putValue(context, SP, Constant.USER_TYPE, user.getUserType());
        SharedPrefsUtil.putValue(context, SP, Constant.USER_BINDMOBILE, user.isBindMobile());
        SharedPrefsUtil.putValue(context, SP, Constant.USER_REALNAME, user.getRealName());
        if (name != null) SharedPrefsUtil.putValue(context, SP, Constant.USER_NAME, name);
        if (phone != null) SharedPrefsUtil.putValue(context, SP, Constant.USER_MOBILE, phone);
        if (pwd != null) SharedPrefsUtil.putValue(context, SP, Constant.USER_PWD, pwd);
    }

    public static void saveUserRegistNew(Context context, boolean registNew) {
        SharedPrefsUtil.putValue(context, SP, Constant.USER_REGIST_NEW, registNew);
    }

    public static void saveScoreLevel(Context context, int scoreLevel) {
        SharedPrefsUtil.putValue(context, SP, Constant.USER_SCORE_LEVEL, scoreLevel);
    }

    /*********历史账号：最新的在前，同名只保留一个*********/
    //没有历史账号时返回 null
    public static List<LoginUser> getLoginListUser(Context context) {
        // Both a missing value and an empty JSON list give null, so callers only need a null
        // check.
        String json = SharedPrefsUtil.getValue(context, SP, Constant.LOGIN_USER, "");
        if (TextUtils.isEmpty(json)) return null;
        List<LoginUser> list = new Gson().fromJson(json, new TypeToken<List<LoginUser>>() {
        }.getType());
        return list == null || list.isEmpty() ? null : list;
    }

    private static void saveLoginList(Context context, List<LoginUser> list) {
        SharedPrefsUtil.putValue(context, SP, Constant.LOGIN_USER, new Gson().toJson(list));
    }

    public static void SaveLoginUser(Context context, String name, String pwd) {
        List<LoginUser> list = getLoginListUser(context);
        // The match uses TextUtils.equals, so a null name removes earlier null-named entries.
        // Re-inserting at index 0 keeps the newest first: saving b into [a, b, c] gives [b, a, c].
        if (list == null) list = new ArrayList<>();
        for (Iterator<LoginUser> it = list.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getUserName(), name)) it.remove();
        }
        // The pattern starts with two spaces, so the stored time string starts with them as well.
        String time = new SimpleDateFormat("  yyyy-MM-dd HH:mm").format(new Date());
        list.add(0, new LoginUser(name, pwd, time));
        saveLoginList(context, list);
    }

    //从 list 中删除并保存
    public static boolean removeLoginUser(Context context, List<LoginUser> list, int position) {
        // The whole list passed in overwrites the stored one, so it should be the list read by
        // getLoginListUser, possibly changed by the caller.
        if (list == null || position < 0 || position >= list.size()) return false;
        list.remove(position);
        saveLoginList(context, list);
        return true;
    }

    /*********界面*********/
    public static void showNoticeDialogByDelayed(final Activity act, final NoticeBean notice, final int type, final NoticeListener listener) {
        // A null notice shows nothing and the listener is never called.
        if (notice == null) return;
        LogUtilSDcard.e("Notice", "公告" + type + "：" + notice.getTitle());
        // The activity is checked again after the 500 ms delay because it may finish meanwhile; in
        // that case the listener is also never called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isValidContext(act)) return;
                AlertDialog dialog = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(notice.getTitle())
                        .setMessage(Html.fromHtml(notice.getContent() == null ? "" : notice.getContent()))
                        .setCancelable(false)
                        .setPositiveButton("关 闭", null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The activity window gets the immersive flags again once the dialog is
                        // gone, and only then does the listener go on.
                        setFullScreen(act.getWindow());
                        if (listener != null) listener.dismiss();
                    }
                });
                dialog.show();
            }
        }, 500);
    }

    public static void setFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With IMMERSIVE_STICKY, a swipe shows the bars briefly and they hide again by themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isValidContext(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // isDestroyed exists only from API 17, so older systems rely on isFinishing alone.
            return !act.isFinishing() && !(Build.VERSION.SDK_INT >= Constant.VERSION_CODES_17 && act.isDestroyed());
        }
        return true;
    }

    //size："宽x高"，屏幕百分比
    public static void startWebViewActivity(Context context, int type, String title, String url, String size) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("size", size);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setHintTextSize(EditText editText, String hint, int sp) {
        SpannableString ss = new SpannableString(hint);
        // With the second argument true, sp is read as density-independent pixels; the span covers
        // the whole hint.
        ss.setSpan(new AbsoluteSizeSpan(sp, true), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    //首字符（货币符号）缩小显示
    public static void setTextSize(TextView textView, String text) {
        SpannableString ss = new SpannableString(text);
        // An empty text gets no span because a 0..1 range would not fit. For "¥30", only "¥" is
        // drawn at 60% size.
        if (ss.length() > 0) ss.setSpan(new RelativeSizeSpan(0.6f), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    public static boolean checkPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, "请输入手机号码");
            return false;
        }
        // The number must be exactly 11 digits and start with 1: "13800000000" passes, while
        // "+8613800000000" and "1380000000" fail.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils.showToast(context, "手机号码格式不正确，请输入11位手机号码");
            return false;
        }
        return true;
    }

    //切换密码显示，返回新的状态
    public static boolean setPwdShow(Context context, EditText editText, ImageView imageView, boolean show) {
        // show means the password is currently visible, so this branch masks it. The caller should
        // keep the returned flipped value as the new state.
        if (show) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageResource(RP.mipmap(context, "ic_pwd_hide"));
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageResource(RP.mipmap(context, "ic_pwd_show"));
        }
        // Changing the transformation method resets the cursor, so it is put back at the end of
        // the text.
        editText.setSelection(editText.getText().length());
        return !show;
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // The result is true when the visible extent plus the scroll offset reaches the full
        // range; this also holds when the content is shorter than the view. A null view counts as
        // not at the bottom.
        return recyclerView != null && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    public static void HiddenAction(View view) {
        // Clearing the animation stops a running fade-in from ShowAction from keeping the view
        // drawn.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    public static void ShowAction(View view) {
        // A view that is already visible is not faded in again.
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        view.startAnimation(anim);
    }

    //按 getter 的返回值排序
    public static <T> void SortByMethod(List<T> list, final String method, final boolean desc) {
        Collections.sort(list, new Comparator<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(T a, T b) {
                try {
                    // The getter must be public and take no arguments; it is looked up on a's
                    // class for every comparison. In ascending order nulls come first: values 3,
                    // null, 1 sort as null, 1, 3. Values that are not Comparable compare by
                    // toString. Any reflective failure counts as equal and is logged, and desc
                    // negates the result.
                    Method m = a.getClass().getMethod(method);
                    Object va = m.invoke(a), vb = m.invoke(b);
                    int r = va == null ? (vb == null ? 0 : -1) : vb == null ? 1
                            : va instanceof Comparable ? ((Comparable<Object>) va).compareTo(vb)
                            : va.toString().compareTo(vb.toString());
                    return desc ? -r : r;
                } catch (Exception e) {
                    LogUtilSDcard.e("SortByMethod", method + "：" + e.getMessage());
                    return 0;
                }
            }
        });
    }

    /*********时间：yyyy-MM-dd HH:mm:ss，只有日期时 结束时间算到当天结束*********/
    private static Calendar parseTime(String time, boolean end) {
        if (time == null) return null;
        // Splitting on runs of non-digits accepts "2024-01-05 12:00:00" and "2024/1/5" alike.
        // Fewer than three numbers gives null, and missing hour, minute and second stay 0.
        String[] p = time.trim().split("\\D+");
        if (p.length < 3) return null;
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < p.length; i++) v[i] = Integer.parseInt(p[i]);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and any field left over from the current time.
        c.clear();
        c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
        // An end value with only a date moves to midnight of the next day, so the whole end date
        // counts: "2024-01-05" ends at 2024-01-06 00:00.
        if (end && p.length < 4) c.add(Calendar.DATE, 1);
        return c;
    }

    //0 未开始，1 有效期内，2 已过期，-1 时间格式错误
    public static int CheckTimeStatus(String beginTime, String endTime) {
        // If now equals begin the period has started, and if now equals end it has expired.
        Calendar begin = parseTime(beginTime, false), end = parseTime(endTime, true);
        if (begin == null || end == null) return -1;
        Calendar now = Calendar.getInstance();
        if (now.before(begin)) return 0;
        return now.before(end) ? 1 : 2;
    }

    //"2024-01-05 12:00:00" -> "2024.01.05"（separator 为 "."）
    public static String getStandardTime(String time, String separator) {
        Calendar c = parseTime(time, false);
        // A time that cannot be parsed is returned unchanged.
        if (c == null) return time;
        return String.format(Locale.US, "%d%s%02d%s%02d", c.get(Calendar.YEAR), separator,
                c.get(Calendar.MONTH) + 1, separator, c.get(Calendar.DATE));
    }

    //Android N 起 file:// uri 不能直接交给其它应用（如安装器），放开限制
    public static void setCompatibleSDKFileUri() {
        if (Build.VERSION.SDK_INT >= Constant.VERSION_CODES_N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }
}
