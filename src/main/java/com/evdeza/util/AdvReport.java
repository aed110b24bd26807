/*
 * Routes reporting calls to one of three SDK wrappers, ToutiaoSdk, GDTSdk or MonitorSdk, picked by
 * the static ADVPlat value. loadXmlConfig fills the static fields from XMLConfig and derives
 * ADVPlat from them. applicationOnCreate and activityOnCreate then decide when init runs, and
 * activityOnCreate also counts launches in shared preferences and asks for runtime permissions
 * first. Each later call (pause, resume, exit, recharge, registration, level, nickname) checks
 * ADVPlat again and forwards to the matching wrapper, doing nothing when it is 0. All state is
 * static and shared across the process.
 */
package com.evdeza.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evdeza.bean.BillInfo;
import com.evdeza.init.SYSLog;
import com.evdeza.permissions.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvReport {
    /**
     * These defaults stay in use while loadXmlConfig has not run or has failed; a successful load
     * overwrites channelId, toutiaoAppName, toutiaoAppId, scoreMode and privacyDoc together.
     */
    public static String channelId = "1";    //渠道id
    public static String toutiaoAppName = "lff";  //渠道返利申请时，填写的游戏名称
    public static int toutiaoAppId = 0;    //游戏接入时，头条分配的游戏id
    public static int scoreMode = 2;  //评分模式
    /**
     * The value 0 means no SDK: init and every dispatcher below skip all branches for it.
     * loadXmlConfig sets it from the length of the app name, not from a field in the file.
     */
    public static int ADVPlat = 0;  //广告：1 头条  2 广点通  3 监测
    /**
     * Stays false after a failed load, so each later loadXmlConfig call reads the file again; once
     * it is true, every later call returns at once.
     */
    public static boolean isLoadConfig = false;  //xml文件是否读取成功
    public static int privacyDoc = 0;  //是否显示用户协议和隐私政策explain(0:不显示,1:显示)

    //进入APP时,初始化SDK
    public static void applicationOnCreate(final Context context) {
        SYSLog.sys("T", 0, "applicationOnCreate");

        ActUtil.setCompatibleSDKFileUri();

        loadXmlConfig(context);

        // Platform 2 is initialised here at application start, because activityOnCreate skips init
        // for it on every path.
        if (ADVPlat == 2) {
            init(context);
        }
    }

    //主活动初始化浮窗时调用
    public static void activityOnCreate(final Activity act) {
        SYSLog.sys("T", 0, "activityOnCreate");
        // Usually returns at once because applicationOnCreate already loaded the file; it matters
        // when that load failed or never ran.
        loadXmlConfig(act);
        // Mother channels skip the launch counter and the permission request and initialise at
        // once, except platform 2, which applicationOnCreate has initialised.
        boolean isMother = XMLConfig.isMotherChannelId(channelId);
        if (isMother) {
            LogUtilSDcard.e("LFF", "不用申请权限了");
            if (ADVPlat != 2) {
                init(act);
            }
            return;
        }

        // The launch count is saved before branching, so each call counts even if the request
        // below never completes. A stored 0 becomes 1 and triggers a request; stored 1 to 49
        // become 2 to 50 and init directly; a stored 50 becomes 51 and triggers a request again,
        // as does every later launch.
        int starNum = SharedPrefsUtil.getValue(act, Constant.USER_INFO_SP_NAME, Constant.USER_FIRSTSTAR2, 0);
        starNum++;
        SharedPrefsUtil.putValue(act, Constant.USER_INFO_SP_NAME, Constant.USER_FIRSTSTAR2, starNum);

        if (starNum > 1 && starNum <= Constant.MAX_FIRST_STAR) {
            LogUtilSDcard.e("LFF", "重复申请权限失败");

            if (ADVPlat != 2) {
                init(act);
            }

        } else if (ADVPlat == 2) {
            // Platform 2 also asks for the location permission.
            requestGDTPermission(act);
        } else {
            // For platforms 0, 1 and 3, init waits until the request completes.
            requestAllPermission(act);
        }
    }

    // 申请权限
    private static void requestAllPermission(final Activity act) {

        LogUtilSDcard.e(2, "LFF", "申请权限");

        RxPermissions rxPermissions = new RxPermissions(act);
        // onNext only logs a refusal and onComplete still calls init, so the SDK starts whether or
        // not the user grants the permissions. A stream that ends through onError skips
        // onComplete, and then init is not called.
        rxPermissions.request(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean boo) {
                        if (!boo) {
                            LogUtilSDcard.e("LFF", "权限申请失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtilSDcard.e("LFF", "权限申请异常：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtilSDcard.e(2, "LFF", "权限申请成功");
                        init(act);
                    }
                });

    }

    //申请广点通权限
    private static void requestGDTPermission(final Activity activity) {
        LogUtilSDcard.e(2, "GDT", "申请权限");
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean boo) {
                        if (!boo) {
                            LogUtilSDcard.e("GDT", "权限申请失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtilSDcard.e("GDT", "权限申请异常：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Completion only logs; for platform 2 the only init call in this class is
                        // in applicationOnCreate.
                        LogUtilSDcard.e(2, "GDT", "权限申请成功");
                    }
                });
    }

    //读取配置渠道号
    public static void loadXmlConfig(Context act) {
        if (isLoadConfig) {
            return;
        }

        XMLConfig xmlConfig = XMLConfig.getInstance(act);
        isLoadConfig = xmlConfig.isLoadSuccess();
        // On failure ADVPlat is forced to 0 so every dispatcher does nothing, while the other
        // fields keep their previous values.
        if (isLoadConfig == false) {
            ADVPlat = 0;
            return;
        }
        channelId = xmlConfig.getChannelId();
        toutiaoAppName = xmlConfig.getToutiaoAppName();
        toutiaoAppId = xmlConfig.getToutiaoAppId();
        scoreMode = xmlConfig.getScoreMode();
        privacyDoc = xmlConfig.getPrivacyDoc();

        // The platform follows from the length of toutiaoAppName, which must be non-null here: up
        // to 10 characters gives 1, 11 to 20 gives 3, and over 20 passes both checks and ends as
        // 2. A 15-character name gives 3, a 25-character one gives 2.
        ADVPlat = 1;
        int len = toutiaoAppName.length();

        if (len > 10) {
            ADVPlat = 3;        //监测
        }

        // This check must come after the one above, so that a name over 20 characters replaces 3
        // with 2.
        if (len > 20) {
            ADVPlat = 2;        //广点通
        }

        SYSLog.sys("T", 0, "ADVPlat=" + ADVPlat);

    }

    /**
     * sdk初始化
     */
    private static void init(Context act) {

        // For ADVPlat 0 or any value outside 1 to 3, no branch runs and nothing is initialised.
        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().init(act, channelId, toutiaoAppName, toutiaoAppId, scoreMode);
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().init(act, channelId, toutiaoAppName, toutiaoAppId, scoreMode);
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().init(act, channelId, toutiaoAppName, toutiaoAppId, scoreMode);
        }

    }


    /**
     * FloatMenuManage calls this when its resumed-activity count falls to 0, and calls onResume
     * when the count rises to 1, so each fires once per foreground change rather than once per
     * activity. Only MonitorSdk receives the activity here.
     */
    public static void onPause(final Activity act) {

        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().onPause();
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().onPause();
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().onPause(act);
        }

    }

    public static void onResume(final Activity act) {

        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().onResume(act);
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().onResume(act);
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().onResume(act);
        }
    }

    //app退出
    public static void onExit() {
        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().onExit();
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().onExit();
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().onExit();
        }
    }

    /**
     * 统计充值行为
     *
     * @param isSuccess 是否充值成功
     * @param money     充值金额
     * @param orderNo   订单号
     */
    public static void recharge(boolean isSuccess, int money, String orderNo) {
        // Failed payments are reported too, with isSuccess false; money and orderNo pass through
        // unchanged.
        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().recharge(isSuccess, money, orderNo);
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().recharge(isSuccess, money, orderNo);
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().recharge(isSuccess, money, orderNo);
        }

    }

    public static String getSdkState() {
        // Returned as is when ADVPlat is 0 or outside 1 to 3, so callers get an empty string
        // rather than null in that case.
        String state = "";
        if (ADVPlat == 1) {
            state = ToutiaoSdk.getInstance().getSdkState();
        } else if (ADVPlat == 2) {
            state = GDTSdk.getInstance().getSdkState();
        } else if (ADVPlat == 3) {
            state = MonitorSdk.getInstance().getSdkState();
        }
        return state;
    }

    /**
     * 计算留存天数（首次运行当天为第1天）
     *
     * @param context
     * @return
     */
    private static long getRetentionDay(Context context) {
        // An empty stored value marks the first run.
        String firstDate = SharedPrefsUtil.getValue(context, Constant.USER_INFO_SP_NAME, Constant.USER_FIRSTDATE, "");
        // Dates are kept as yyyy-MM-dd text in the device's default time zone, so days are
        // compared at whole-day precision.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long dayss = 1;
        //首次运行程序
        if (TextUtils.isEmpty(firstDate)) {
            // On the first run, today's date is stored and dayss stays 1.
            Date curDate = new Date(System.currentTimeMillis());
            firstDate = formatter.format(curDate);
            SharedPrefsUtil.putValue(context, Constant.USER_INFO_SP_NAME, Constant.USER_FIRSTDATE, firstDate);
        } else {
            try {

                Date curDate = formatter.parse(formatter.format(new Date()));
                Date fDate = formatter.parse(firstDate);
                // The format/parse round trip cuts both dates to midnight, so whole days are
                // counted, rounded because a daylight-saving change makes a day 23 or 25 hours.
                // A first run three days earlier gives 1 + 3 = 4. On a parse error the result
                // stays 1.
                dayss = 1 + Math.round((curDate.getTime() - fDate.getTime()) / (60 * 60 * 24 * 1000.0));

            } catch (ParseException e) {
                // A stored date that fails to parse is never overwritten, so every later call also
                // returns 1.
                e.printStackTrace();
            }
        }

        LogUtilSDcard.i("LFFSDK", "FirstDate：" + firstDate + "/dayss:" + dayss);
        return dayss;
    }


    /**
     * 延时上报用户，既包括新增激活量，也包括次留统计
     *
     * @param isNewRole 是否是新用户（true 是 新用户；false不是）
     * @param roleId    用户id
     */
    public static void registUserDelay(final Context context, boolean isNewRole, String roleId, long dely, String appkey) {
        // Platforms 1 and 2 report only new roles and ignore returning ones; platform 3 also
        // reports returning roles as retention.
        if (ADVPlat == 1) {
            if (isNewRole == false) {
                return;
            }

            ToutiaoSdk.getInstance().registUserDelay(context, roleId, dely);
        } else if (ADVPlat == 2) {
            if (isNewRole == false) {
                return;
            }
            // Only platform 2 passes appkey on.
            GDTSdk.getInstance().registUserDelay(context, roleId, dely, appkey);
        } else if (ADVPlat == 3) {

            // Computed before the branch, so the first call stores the first-run date even when it
            // reports a new role; later calls count days from that date.
            long days = getRetentionDay(context);
            if (isNewRole) {
                MonitorSdk.getInstance().registUserDelay(context, roleId, dely);
            } else {
                MonitorSdk.getInstance().retentionStayDelay(dely, days);
            }
        }

    }

    //增加角色登录  角色id   登录次数
    public static void heatBeat(Context context, int scoreLevel, BillInfo billInfo) {

        // scoreLevel and billInfo are passed on unchanged, with no checks at this level.
        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().heatBeat(context, scoreLevel, billInfo);
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().heatBeat(context, scoreLevel, billInfo);
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().heatBeat(context, scoreLevel, billInfo);
        }
    }


    //更新游戏角色等级
    public static void updateLevel(int level) {
        // With ADVPlat 0 the level update is dropped.
        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().updateLevel(level);
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().updateLevel(level);
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().updateLevel(level);
        }
    }

    //更新游戏昵称
    public static void updateRoleNick(String roleNick) {
        if (ADVPlat == 1) {
            ToutiaoSdk.getInstance().updateRoleNick(roleNick);
        } else if (ADVPlat == 2) {
            GDTSdk.getInstance().updateRoleNick(roleNick);
        } else if (ADVPlat == 3) {
            MonitorSdk.getInstance().updateRoleNick(roleNick);
        }
    }

}
