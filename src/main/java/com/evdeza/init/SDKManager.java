/*
 * Runs a game SDK's session on behalf of the host game, as one shared instance that keeps state
 * across activities. Initialization first needs privacy consent, which is skipped if a server flag
 * or a stored consent allows it. It then runs a permission step and an init request to the server.
 * The response sets loginUserType, and may show a notice or update dialog before login starts or
 * the game is told that init is done. After login, the game reports server choice, nickname,
 * level, recharges and exit through heartbeat and quit requests built from values saved in shared
 * preferences. Most public calls depend on mAct, which only the first real initialize sets.
 */
package com.evdeza.init;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdeza.activity.LoginActivity;
import com.evdeza.activity.RechargeWebViewActivity;
import com.evdeza.activity.TouristRegisterActivity;
import com.evdeza.bean.HearRate;
import com.evdeza.bean.InitInfor;
import com.evdeza.bean.QuitBean;
import com.evdeza.bean.Result;
import com.evdeza.bean.SDK_HeartBeat;
import com.evdeza.bean.SDK_InitData;
import com.evdeza.bean.UpdateBean;
import com.evdeza.dailog.AutoLoginDialog;
import com.evdeza.dailog.UpdateDialog;
import com.evdeza.httpservice.DataManager;
import com.evdeza.httpservice.HttpHelper;
import com.evdeza.permissions.RxPermissions;
import com.evdeza.util.ActUtil;
import com.evdeza.util.AdvReport;
import com.evdeza.util.Constant;
import com.evdeza.util.DeviceUtil;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.util.NetUtil;
import com.evdeza.util.RP;
import com.evdeza.util.SharedPrefsUtil;
import com.evdeza.util.ToastUtils;
import com.evdeza.util.XMLConfig;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

/**
 * Network replies are observed on the Android main thread, and the retry Handlers bind to the
 * calling thread's looper, so the public methods are expected to be called from the UI thread.
 */
public class SDKManager {
    private static final String TAG = "SDKManager";

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static SDKManager instance;
    private SDkInitListener initListener = null;
    private SDkExitListener exitListener = null;

    /**
     * Chooses what beforeLogin does once init finishes. True goes straight into login; false only
     * calls initSuccess and waits for the game to call login itself.
     */
    private boolean thenAndLogin = true;

    /**
     * -20 means no init response has been handled yet. It is the start value, and initData sets it
     * again on every request. -10 sends login to LoginActivity. Any other value is a user type
     * handed to AutoLoginDialog. Any value other than -20 also makes initializeRaw treat later
     * calls as repeats.
     */
    private int loginUserType = -20;
    /**
     * Taken from the init response. It is passed to the auto-login dialog and to the registration
     * report.
     */
    private boolean isUserFirstRegist = false;

    /**
     * Assigned only in the first-time branch of initializeRaw. Every later request reads its
     * preferences through this activity.
     */
    private Activity mAct = null;
    private String myNickName = "";
    private int myPlayLevel = 0;
    /**
     * Recharge reporting mode from the init response's server info. It stays 0 until a successful
     * init, and 0 matches no case in RechargeReceive.
     */
    private int TTRecharge = 0;

    /**
     * Stored by LoginBackGame. When all three are non-null, initializeRaw replays LoginSuccess
     * instead of starting over, and getWyyxUrl can fill in its template.
     */
    private String login_userid = null;
    private String login_sign = null;
    private String login_timestamp = null;

    /**
     * Guards the floating menu setup so it runs once per process, even if initialize is called
     * again.
     */
    private boolean initfloat = false;

    private SDKPayListener sdkPayListener = null;

    private SDKManager() {
        myNickName = "";
        myPlayLevel = 0;
    }

    /**
     * Stores the credentials, forwards them to the game, shows the floating menu, and restarts the
     * long-run service if its flag says it is not running. If initialize never set a listener, the
     * call returns before anything is stored.
     */
    public void LoginBackGame(String login_userid, String login_sign, String login_timestamp) {
        if (initListener == null) {
            return;
        }
        this.login_userid = login_userid;
        this.login_sign = login_sign;
        this.login_timestamp = login_timestamp;
        initListener.LoginSuccess(login_userid, login_sign, login_timestamp);
        FloatMenuManage.getInstance().show();
        if (!ActUtil.isLongRunService) {
            LogUtilSDcard.e(Log.INFO, TAG, "再次启动服务1");
            ActUtil.startLongRunService(mAct);
        }
    }

    /**
     * Double-checked lazy creation. The lock is taken on the FloatMenuManage class object, and
     * only while the instance is still null.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (FloatMenuManage.class) {
                //只有第一次为空的时候才创建它的实例，其他时候不为空，从这里直接返回
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pushes the current screen width and height into the floating menu dialog. Portrait and
     * landscape run the same two calls; any other orientation value leaves the dialog's size
     * untouched.
     */
    private void initFloatMenu(Activity mAct) {
        int orientation = mAct.getResources().getConfiguration().orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtilSDcard.e(TAG, "竖屏");
            FloatMenuManage.getInstance().getmFloatMenuDialog().setScreenWidth(DeviceUtil.getScreenWidth(mAct));
            FloatMenuManage.getInstance().getmFloatMenuDialog().setScreenHeight(DeviceUtil.getScreenHeight(mAct));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtilSDcard.e(TAG, "横屏");
            FloatMenuManage.getInstance().getmFloatMenuDialog().setScreenWidth(DeviceUtil.getScreenWidth(mAct));
            FloatMenuManage.getInstance().getmFloatMenuDialog().setScreenHeight(DeviceUtil.getScreenHeight(mAct));
        }
    }

    /**
     * Returns the app's label as shown by the package manager, or an empty string if the lookup
     * throws NameNotFoundException.
     */
    private String getAppName(Context context) {
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Builds a non-cancelable consent dialog whose text holds two tappable phrases. Agreeing saves
     * the isshowxi flag, so later initialize calls skip the dialog, and then hands control back
     * through the listener. Declining ends the whole process.
     */
    private void showPrivacyDoc(Context mAct, PrivacyDocListener privacyDocListener) {
        String appName = getAppName(mAct);
        TextView textView = new TextView(mAct);
        textView.setPadding(20, 10, 20, 10);
        SpannableString spannableString = new SpannableString(
                "请您在使用本游戏前充分阅读《用户服务协议》《隐私政策》各条款，了解我们对您个人信息的处理规则及申请权限的目的。\n" +
                        "点击“同意”按钮代表你已同意前述协议及本指引。\n\n" +
                        "在您使用游戏服务的过程中，我们可能需要申请获取存储(相册)权限用于下载缓存相关文件，" +
                        "如您希望通过语音、视频与其他游戏玩家互动和分享，我们可能需要申请您的通话、麦克风、地理位置权限为您实现相关功能。\n\n" +
                        "上述权限均不会默认或强制开启收集信息。"
        );
        Pattern pnmatcher = Pattern.compile("隐私政策", 0);
        // Linkify puts the given prefix in front of the matched text, so the link's URL is the
        // prefix with the app name, followed by the matched phrase itself after the t parameter.
        Linkify.addLinks(spannableString, pnmatcher, "https://h5.sdkvendor.example/public/privacydoc.html?n=" + appName + "&t=");
        Pattern ulmatcher = Pattern.compile("用户服务协议", 0);
        Linkify.addLinks(spannableString, ulmatcher, "https://h5.sdkvendor.example/public/useragreement.html?n=" + appName + "&t=");
        textView.setText(spannableString);
        // Without LinkMovementMethod the spans would be drawn but taps on them would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("个人信息保护指引")
                .setView(textView)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written before the callback runs, so the consent survives even if the
                        // init that follows fails.
                        SharedPrefsUtil.putValue(mAct, "lffgame_setting", "isshowxi", true);
                        privacyDocListener.Agreement();
                    }
                })
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).setCancelable(false)
                .show();
    }

    public void initialize(Activity mAct, SDkInitListener initListener) {
        initialize(mAct, initListener, true);
    }

    /**
     * Three routes into initializeRaw. A server-side privacyDoc value of 1 skips consent, and so
     * does a stored consent. Otherwise init waits until the user taps agree.
     */
    public void initialize(Activity mAct, SDkInitListener initListener, boolean thenAndLogin) {
        if (AdvReport.privacyDoc == 1) {
            initializeRaw(mAct, initListener, thenAndLogin);
        } else if (SharedPrefsUtil.getValue(mAct, "lffgame_setting", "isshowxi", false)) {
            initializeRaw(mAct, initListener, thenAndLogin);
        } else {
            showPrivacyDoc(mAct, new PrivacyDocListener() {
                @Override
                public void Agreement() {
                    initializeRaw(mAct, initListener, thenAndLogin);
                }
            });
        }
    }

    /**
     * Shows a title-and-image dialog for 700 ms, then closes it and runs the same raw
     * initialization.
     */
    private void showLoginDialog(Activity mAct, SDkInitListener initListener, boolean thenAndLogin) {
        ImageView imageView = new ImageView(mAct);
        imageView.setImageResource(RP.mipmap(mAct, "ic_login"));
        imageView.setPadding(0, 25, 0, 110);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog imDialog = builder.setTitle("账号登录")
                .setView(imageView)
                .setCancelable(false)
                .show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imDialog.dismiss();
                initializeRaw(mAct, initListener, thenAndLogin);
            }
        }, 700);
    }

    /**
     * Sets up the floating menu once, then picks one of three branches. A loginUserType other than
     * -20 means init already produced a result, so the call is only logged. Saved credentials with
     * a listener mean the player is already logged in, so LoginSuccess is replayed and the service
     * restarted. Otherwise this is a first init: the activity and listener are stored, orientation
     * is recorded, and the permission step starts.
     */
    private void initializeRaw(Activity mAct, SDkInitListener initListener, boolean thenAndLogin) {
        if (!initfloat) {
            initfloat = true;
            FloatMenuManage.getInstance().initFloatMenu(mAct);
            initFloatMenu(mAct);
        }

        // Updated before the branch check, so even an ignored repeat call changes how a later
        // againInitLogin or beforeLogin behaves.
        this.thenAndLogin = thenAndLogin;

        if (loginUserType != -20) {
            SYSLog.sys("A", 2, "重复初始化");
        } else if (login_userid != null && login_sign != null && login_timestamp != null && this.initListener != null) {
            SYSLog.sys("A", 2, "重复初始化");
            this.initListener.LoginSuccess(login_userid, login_sign, login_timestamp);
            ToastUtils.showToast(mAct, "您已经登录了");
            if (!ActUtil.isLongRunService) {
                LogUtilSDcard.e(Log.INFO, TAG, "再次启动服务2");
                ActUtil.startLongRunService(mAct);
            }
        } else {
            this.mAct = mAct;
            this.initListener = initListener;
            SYSLog.sys("A", 2);
            // Fixes the game's base orientation at init time. Rotating later does not update this
            // global.
            Constant.BASE_ORIENTATION_LANDSCAPE = mAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            LogUtilSDcard.e("LFF", "LANDSCAPE=" + Constant.BASE_ORIENTATION_LANDSCAPE);
            requestPermission(mAct);
        }
    }

    /**
     * Waits while init is pending, retrying every second with a toast each time. Once any result
     * is in, including -10, it always opens LoginActivity rather than auto-login.
     */
    public void changeLogin(Activity mAct) {
        LogUtilSDcard.e(Log.INFO, TAG, "切换登录账号");
        if (loginUserType == -20) {
            ToastUtils.showToast(mAct, "正在初始化…请稍候");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    changeLogin(mAct);
                }
            }, 1000);
        } else {
            mAct.startActivity(new Intent(mAct, LoginActivity.class));
        }
    }

    /**
     * Reloads the user type saved in preferences, where 0 is the default, and runs login. With 0
     * the type is neither -20 nor -10, so login goes to the auto-login dialog.
     */
    public void againLogin() {
        loginUserType = SharedPrefsUtil.getValue(mAct, "user_info", "UserType", 0);
        login(mAct);
    }

    /**
     * initData resets the user type to -20. With thenAndLogin false, login() therefore polls once
     * a second until the new init response arrives. With thenAndLogin true, beforeLogin logs in on
     * success.
     */
    public void againInitLogin() {
        initData(mAct);
        if (!thenAndLogin) {
            login(mAct);
        }
    }

    /**
     * Dispatches on loginUserType. For example, -20 shows a toast and calls itself again after
     * 1000 ms, until an init response changes the value. -10 opens the manual login screen. A
     * value such as 1 shows the auto-login dialog and starts the long-run service.
     */
    public void login(Activity mAct) {
        LogUtilSDcard.e(Log.INFO, TAG, "启动登陆，用户类型=" + loginUserType);
        if (loginUserType == -20) {
            ToastUtils.showToast(mAct, "正在初始化…请稍候");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    login(mAct);
                }
            }, 1000);
        } else if (loginUserType == -10) {
            Intent intent = new Intent(mAct, LoginActivity.class);
            mAct.startActivity(intent);
        } else {
            autoLogin(mAct, loginUserType, isUserFirstRegist);
            /********开启服务********/
            ActUtil.startLongRunService(mAct);
        }
    }

    /**
     * Runs only after an init response, directly, after a notice closes, or after an update
     * choice. It relies on initListener having been set by initializeRaw.
     */
    private void beforeLogin(Activity mAct) {
        if (thenAndLogin) {
            LogUtilSDcard.e(Log.INFO, TAG, "启动登陆，并启动服务");
            login(mAct);
        } else {
            LogUtilSDcard.e(Log.INFO, TAG, "通知SDK已经初始化完成，可以登录了");
            initListener.initSuccess();
        }
    }

    /**
     * Mother-channel builds skip permissions and start init at once. Otherwise a persisted launch
     * counter is increased each time. The request is shown on the first count, and again on every
     * count above MAX_FIRST_STAR. Counts from 2 up to that limit skip straight to initData.
     */
    private void requestPermission(final Activity mAct) {
        LogUtilSDcard.e(Log.VERBOSE, TAG, "申请权限");
        if (XMLConfig.isMotherChannelId(AdvReport.channelId)) {
            LogUtilSDcard.e(Log.VERBOSE, TAG, "不用申请权限了");
            initData(mAct);
            return;
        }
        int firststar = SharedPrefsUtil.getValue(mAct, "user_info", "firststar", 0);
        firststar++;
        // Saved before the request so the count still advances if the app is killed while the
        // system dialog is open.
        SharedPrefsUtil.putValue(mAct, "user_info", "firststar", firststar);
        if (firststar > 1 && firststar <= Constant.MAX_FIRST_STAR) {
            LogUtilSDcard.e(Log.VERBOSE, TAG, "第" + firststar + "次申请权限不通过了");
            initData(mAct);
            return;
        }
        // Init starts only from onComplete. A false value in onNext is just logged, and onError
        // logs without starting init, so in that case loginUserType stays -20.
        RxPermissions rxPermissions = new RxPermissions(mAct);
        rxPermissions.request(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            LogUtilSDcard.e(TAG, "权限申请失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtilSDcard.e(TAG, "权限申请异常：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtilSDcard.e(Log.VERBOSE, TAG, "权限申请成功");
                        initData(mAct);
                    }
                });
    }

    /**
     * Sets loginUserType back to -20 first, so login and changeLogin wait for this response. It
     * then sends the device's init data off the main thread and handles the reply on it. A
     * positive code copies server flags and saves the data. It then shows a notice, else an
     * update, else continues to login. A negative code or a network error offers a retry. Code 0
     * with no payload exits the game; code 0 with a payload falls back to manual login.
     */
    private void initData(Activity mAct) {
        loginUserType = -20;
        final SDK_InitData info = HttpHelper.getInitData(mAct);
        final Gson gson = new Gson();
        String json = gson.toJson(info);
        LogUtilSDcard.e(Log.DEBUG, TAG, "A 开始初始化=" + json);
        DataManager.getInstance().initData(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Result<InitInfor>>() {
                    @Override
                    public void onNext(Result<InitInfor> result) {
                        LogUtilSDcard.e(Log.DEBUG, TAG, "B 初始化数据：" + gson.toJson(result));
                        int code = result.getCode();
                        if (code > 0) {
                            // The server's debug field turns the SD card log's debug mode on, for
                            // a value of 1, or off.
                            LogUtilSDcard.isDebugModel = (result.getObj().getServerInfo().getDebug() == 1);
                            TTRecharge = result.getObj().getServerInfo().getTTRecharge();
                            isUserFirstRegist = result.getObj().getUserInfo().isFirstRegist();
                            // Saves the payload together with the install-app data from the
                            // request that was sent.
                            ActUtil.saveInitDataInfor(mAct, result.getObj(),info.getInstallApp());
                            SYSLog.sys("T", 4, "reg1_" + isUserFirstRegist);
                            AdvReport.registUserDelay(mAct, isUserFirstRegist, "g", 3300, result.getObj().getUserInfo().getPlayerId());
                            // Set before any dialog appears, so login calls already polling stop
                            // waiting as soon as this response lands.
                            loginUserType = result.getObj().getUserInfo().getUserType();
                            // Only one dialog is shown per response. If both a notice and an
                            // update arrive, the notice wins and no update dialog follows from
                            // here.
                            if (result.getObj().getNotice() != null) {
                                LogUtilSDcard.e(Log.DEBUG, TAG, "C showNotice");
                                ActUtil.showNoticeDialogByDelayed(mAct, result.getObj().getNotice(), 0, new NoticeListener() {
                                    @Override
                                    public void dismiss() {
                                        LogUtilSDcard.e(Log.INFO, TAG, "关闭公告，autoLogin自动登陆");
                                        beforeLogin(mAct);
                                    }
                                });
                            } else if (result.getObj().getUpdate() != null) {
                                LogUtilSDcard.e(Log.DEBUG, TAG, "D showUpdata");
                                showUpdate(mAct, result.getObj().getUserInfo().getUserType(), result.getObj().getUpdate());
                            } else {
                                LogUtilSDcard.e(Log.INFO, TAG, "autoLogin自动登陆");
                                beforeLogin(mAct);
                            }
                        } else if (code < 0) {
                            // loginUserType stays -20 here, so pending login calls keep polling
                            // until a retry succeeds.
                            NetErrorDialog(mAct, "初始化失败..." + result.getMsg());
                        } else if (result.getObj() == null || result.getObj().getServerInfo() == null) {
                            ToastUtils.showToast(mAct, "初始化失败……");
                            initListener.ExitGame();
                        } else {
                            // Code 0 with server info still present: the saved data is kept, but
                            // login is forced through LoginActivity.
                            loginUserType = -10;
                            ActUtil.saveInitDataInfor(mAct, result.getObj(),info.getInstallApp());
                            ToastUtils.showToast(mAct, result.getMsg());
                            LogUtilSDcard.e(Log.INFO, TAG, "初始化失败，改为LoginActivity手动登陆");
                            beforeLogin(mAct);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        NetErrorDialog(mAct, "服务器连接失败...请检查网络或重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Retry runs the whole init request again. Exit skips the confirm dialog and goes through the
     * server quit path.
     */
    private void NetErrorDialog(final Activity mAct, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initData(mAct);
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuitGameByServer(false, false);
                    }
                })
                .show();
    }

    /**
     * The dialog performs the automatic login. Its login button is the fallback that opens the
     * manual login screen.
     */
    private void autoLogin(final Activity mAct, int userType, boolean isFirstRegist) {
        AutoLoginDialog dialog = new AutoLoginDialog(mAct, userType, isFirstRegist);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClicklistener(new AutoLoginDialog.ClickListenerInterface() {
            public void login() {
                LogUtilSDcard.e(10, TAG, "startLoginActivity=手动登陆");
                mAct.startActivity(new Intent(mAct, LoginActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * Cancel closes the dialog and continues to login. Update starts the download service; only a
     * backstage update also closes the dialog and continues, so a foreground update leaves login
     * waiting on this dialog.
     */
    private void showUpdate(final Activity mAct, int userType, final UpdateBean updateBean) {
        final UpdateDialog dialog = new UpdateDialog(mAct, userType, updateBean);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClicklistener(new UpdateDialog.ClickListenerInterface() {
            @Override
            public void cancel(int userType) {
                dialog.dismiss();
                beforeLogin(mAct);
            }

            @Override
            public void update(int userType) {
                ActUtil.startUpdateService(mAct, Constant.UPDATE_DOWNLOAD_APK_MSG, updateBean.getUrl());
                if (updateBean.isBackstage()) {
                    dialog.dismiss();
                    ToastUtils.showToast(mAct, "更新包下载中，下载完成后将通知您安装");
                    beforeLogin(mAct);
                }
            }
        });
        dialog.show();
    }

    /*获取个人信息*/
    public String getNickName() {
        return myNickName;
    }

    public int getUserLevel() {
        return myPlayLevel;
    }

    /**
     * Fills the stored template by replacing the placeholders. For example, a template ending in
     * u=__userid__, with user id 42, becomes one ending in u=42.
     */
    public String getWyyxUrl() {
        String wyyxurl = SharedPrefsUtil.getValue(mAct, "user_info", "wyyxurl", "");
        // A non-empty template needs all three credentials from LoginBackGame; before login there
        // is no URL for the player yet.
        if (login_userid == null || login_sign == null || login_timestamp == null) {
            return "";
        }
        // A null or empty stored template is returned unchanged, so callers get null or an empty
        // string.
        if (wyyxurl != null && !wyyxurl.equals("")) {
            return wyyxurl.replace("__userid__", login_userid)
                    .replace("__sign__", login_sign)
                    .replace("__timestamp__", login_timestamp);
        }
        return wyyxurl;
    }

    /**
     * Sends a heartbeat of kind 4, using the stored session, player, game code and area, with area
     * 101 as the fallback id. On a positive code it passes the score level and bill info to ad
     * reporting, and the bill amount to the pay listener. Network errors are ignored.
     */
    public void checkRecharge() {
        SYSLog.sys("A", 3, "checkRecharge");
        String sessionId = SharedPrefsUtil.getValue(mAct, "user_info", "SessionId", "");
        String playerId = SharedPrefsUtil.getValue(mAct, "user_info", "PlayerId", "");
        SDK_HeartBeat info = HttpHelper.getHeartBeat(4, sessionId,
                SharedPrefsUtil.getValue(mAct, "user_info", "GameCode", ""),
                SharedPrefsUtil.getValue(mAct, "user_info", "AreaId", "101"),
                SharedPrefsUtil.getValue(mAct, "user_info", "AreaName", ""),
                playerId, 0, "", true, 4);
        final Gson gson = new Gson();
        String json = gson.toJson(info);
        LogUtilSDcard.e(TAG, "checkRecharge input data=" + json);
        DataManager.getInstance().heartBeat(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<HearRate>() {
                    @Override
                    public void onNext(HearRate result) {
                        LogUtilSDcard.e(TAG, "checkRecharge output" + gson.toJson(result));
                        int code = result.getCode();
                        try {
                            if (code > 0) {
                                AdvReport.heatBeat(mAct, result.getObj().getScoreLevel(), result.getObj().getBillInfo());
                                // The pay listener hears only about replies that carry bill info;
                                // a reply with none leaves it untouched.
                                if (result.getObj().getBillInfo()!=null)
                                    SDKManager.getInstance().callSDKPayListener(result.getObj().getBillInfo().getAmount());
                                LogUtilSDcard.e(TAG, "checkRecharge Msg:" + result.getMsg());
                            } else {
                                LogUtilSDcard.e(TAG, "checkRecharge Msg:" + result.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtilSDcard.e(TAG, "checkRecharge Exception=:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Saves the chosen zone, then reports it as heartbeat kind 1. A positive reply shows its
     * notice with display kind 1.
     */
    public void ServerLogin(String zoneid, String zoneName) {
        SYSLog.sys("A", 3, zoneid + "/" + zoneName);
        ActUtil.saveServerInfo(mAct, zoneid, zoneName);
        String sessionId = SharedPrefsUtil.getValue(mAct, "user_info", "SessionId", "");
        String playerId = SharedPrefsUtil.getValue(mAct, "user_info", "PlayerId", "");
        SDK_HeartBeat info = HttpHelper.getHeartBeat(1, sessionId,
                SharedPrefsUtil.getValue(mAct, "user_info", "GameCode", ""),
                zoneid, zoneName, playerId, 0, "", true, NetUtil.getNetworkState(mAct));
        final Gson gson = new Gson();
        String json = gson.toJson(info);
        LogUtilSDcard.e(TAG, "ServerLogin input data=" + json);
        DataManager.getInstance().heartBeat(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<HearRate>() {
                    @Override
                    public void onNext(HearRate result) {
                        LogUtilSDcard.e(TAG, "ServerLogin output" + gson.toJson(result));
                        int code = result.getCode();
                        try {
                            if (code > 0) {
                                ActUtil.showNoticeDialogByDelayed(mAct, result.getObj().getNotice(), 1, null);
                                LogUtilSDcard.e(TAG, "ServerLogin Msg:" + result.getMsg());
                            } else {
                                LogUtilSDcard.e(TAG, "ServerLogin Msg:" + result.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtilSDcard.e(TAG, "ServerLogin Exception=:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Keeps the nickname in memory for getNickName and for later level reports. The heartbeat is
     * kind 3, sends the current level along, and shows any notice with display kind 5.
     */
    public void UpdateNickName(String zoneid, String myNickName) {
        SYSLog.sys("A", 5, zoneid + "/" + myNickName);
        this.myNickName = myNickName;
        ActUtil.saveServerInfo(mAct, zoneid, null);
        String sessionId = SharedPrefsUtil.getValue(mAct, "user_info", "SessionId", "");
        String playerId = SharedPrefsUtil.getValue(mAct, "user_info", "PlayerId", "");
        String GameCode = SharedPrefsUtil.getValue(mAct, "user_info", "GameCode", "");
        String AreaName = SharedPrefsUtil.getValue(mAct, "user_info", "AreaName", "");
        AdvReport.updateRoleNick(myNickName);
        SDK_HeartBeat info = HttpHelper.getHeartBeat(3, sessionId,
                GameCode, zoneid, AreaName, playerId, myPlayLevel, myNickName,
                true, NetUtil.getNetworkState(mAct));
        final Gson gson = new Gson();
        String json = gson.toJson(info);
        LogUtilSDcard.e(TAG, "UpdateNickName input data=" + json);
        DataManager.getInstance().heartBeat(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<HearRate>() {
                    @Override
                    public void onNext(HearRate result) {
                        LogUtilSDcard.e(TAG, "UpdateNickName output" + gson.toJson(result));
                        int code = result.getCode();
                        try {
                            if (code > 0) {
                                ActUtil.showNoticeDialogByDelayed(mAct, result.getObj().getNotice(), 5, null);
                                LogUtilSDcard.e(TAG, "UpdateNickName Msg:" + result.getMsg());
                            } else {
                                LogUtilSDcard.e(TAG, "UpdateNickName Msg:" + result.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtilSDcard.e(TAG, "UpdateNickName Exception=:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Heartbeat kind 2. An empty nickname keeps the one stored earlier, so the request carries the
     * field rather than the argument.
     */
    public void UpdateLevel(String zoneid, String myNickName, int myPlayLevel) {
        SYSLog.sys("A", 4, zoneid + "/" + myNickName + "/" + myPlayLevel);
        this.myPlayLevel = myPlayLevel;
        if (!TextUtils.isEmpty(myNickName)) this.myNickName = myNickName;
        ActUtil.saveServerInfo(mAct, zoneid, null);
        String sessionId = SharedPrefsUtil.getValue(mAct, "user_info", "SessionId", "");
        String playerId = SharedPrefsUtil.getValue(mAct, "user_info", "PlayerId", "");
        String GameCode = SharedPrefsUtil.getValue(mAct, "user_info", "GameCode", "");
        String AreaName = SharedPrefsUtil.getValue(mAct, "user_info", "AreaName", "");
        AdvReport.updateLevel(myPlayLevel);
        SDK_HeartBeat info = HttpHelper.getHeartBeat(2, sessionId,
                GameCode, zoneid, AreaName, playerId, myPlayLevel, this.myNickName,
                true, NetUtil.getNetworkState(mAct));
        final Gson gson = new Gson();
        String json = gson.toJson(info);
        LogUtilSDcard.e(TAG, "UpdateLevel input data=" + json);
        DataManager.getInstance().heartBeat(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<HearRate>() {
                    @Override
                    public void onNext(HearRate result) {
                        LogUtilSDcard.e(TAG, "UpdateLevel output" + gson.toJson(result));
                        int code = result.getCode();
                        try {
                            if (code > 0) {
                                ActUtil.showNoticeDialogByDelayed(mAct, result.getObj().getNotice(), 4, null);
                                LogUtilSDcard.e(TAG, "UpdateLevel Msg:" + result.getMsg());
                            } else {
                                LogUtilSDcard.e(TAG, "UpdateLevel Msg:" + result.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtilSDcard.e(TAG, "UpdateLevel Exception=:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Both shorter overloads pass empty strings, and startRechargeWebView later replaces an empty
     * order id with a generated one.
     */
    public void Recharge(String zoneid, double money) {
        Recharge(zoneid, money, "", "");
    }

    public void Recharge(String zoneid, double money, String orderId) {
        Recharge(zoneid, money, orderId, "");
    }

    /**
     * A missing zone id stops the payment with a toast. The real-name dialog appears only when no
     * phone is bound, the stored user type is below 2 and realName is nonzero. Choosing later
     * continues only when realName is 1. For example, realName 2 with user type 0 cannot pay
     * without binding. Binding opens the register screen, and the payment is not resumed from
     * here.
     */
    public void Recharge(String zoneid, double money, String orderId, String customInfo) {
        SYSLog.sys("A", 6, zoneid + "/" + money);
        if (TextUtils.isEmpty(zoneid)) {
            ToastUtils.showToast(mAct, "参数错误，没有获取到serverId");
            return;
        }
        int userType = SharedPrefsUtil.getValue(mAct, "user_info", "UserType", 0);
        boolean bindMobile = SharedPrefsUtil.getValue(mAct, "user_info", "bindMobile", false);
        final int realName = SharedPrefsUtil.getValue(mAct, "user_info", "realName", 0);
        if (!bindMobile && userType < 2 && realName != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("根据文化部网络实名的规定，请您绑定手机号码完成实名认证之后才能开始充值。")
                    .setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mAct, TouristRegisterActivity.class);
                            intent.putExtra("EnterType", 2);
                            mAct.startActivity(intent);
                        }
                    })
                    .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (realName == 1)
                                startRechargeWebView(zoneid, money, orderId, customInfo);
                        }
                    })
                    .show();
        } else {
            startRechargeWebView(zoneid, money, orderId, customInfo);
        }
    }

    private void startRechargeWebView(String zoneid, double money, String orderId, String customInfo) {
        // Generated ids are the prefix plus the current time in milliseconds, so two calls in the
        // same millisecond get the same id.
        if (TextUtils.isEmpty(orderId)) orderId = "LFF" + System.currentTimeMillis();
        // Saved again here, so the pay screen and later heartbeats read the zone being paid for.
        ActUtil.saveServerInfo(mAct, zoneid, null);
        Intent intent = new Intent(mAct, RechargeWebViewActivity.class);
        intent.putExtra("ServerId", zoneid);
        intent.putExtra("Money", money);
        intent.putExtra("OrderId", orderId);
        intent.putExtra("CustomInfo", customInfo);
        mAct.startActivity(intent);
    }

    /**
     * Before initialize has set an activity there is nothing to ask the server with, so the SDK
     * shuts down locally. Otherwise the server decides, with confirmation and backstage both true.
     */
    public void ExitGame(SDkExitListener exitListener) {
        SYSLog.sys("A", 9, "1");
        this.exitListener = exitListener;
        if (mAct == null) QuitSdkAndNotifyGameExit();
        else QuitGameByServer(true, true);
    }

    /**
     * Same as the other overload, but the caller chooses whether a confirm dialog may appear.
     */
    public void ExitGame(SDkExitListener exitListener, boolean showConfirm) {
        SYSLog.sys("A", 9, "2_" + showConfirm);
        this.exitListener = exitListener;
        if (mAct == null) QuitSdkAndNotifyGameExit();
        else QuitGameByServer(showConfirm, true);
    }

    /*SDKManager调用*/
    private void QuitSdkAndNotifyGameExit(){
        // Cleanup needs the activity: it closes the floating menu, broadcasts a close action for
        // the SDK's own screens, and stops both services and the notification. Ad reporting is
        // told of the exit either way.
        if (mAct != null) {
            FloatMenuManage.getInstance().destory();
            /*关闭资源*/
            mAct.sendBroadcast(new Intent("action_close_act"));
            /*关闭下载服务*/
            ActUtil.stopUpdateService(mAct);
            /*关闭长连接服务*/
            ActUtil.stopLongRunService(mAct);
            /*清除通知栏*/
            ActUtil.clearNotification(mAct,0);
        }
        AdvReport.onExit();
        // With no listener the SDK ends the process itself, after trying to finish the activity.
        // With a listener the game is expected to close on its own.
        if (exitListener == null) {
            LogUtilSDcard.e(TAG, "没有回调直接退出");
            if (mAct!=null){
                try {
                    mAct.finish();
                } catch (Exception ex) {
                }
            }
            System.exit(0);
        } else {
            LogUtilSDcard.e(TAG, "有回调通知退出");
            exitListener.ExitGame();
        }
    }

    /**
     * 通过请求Server确认退出游戏
     */
    public void QuitGameByServer(final boolean showConfirm, final boolean backstage) {
        String sessionId = SharedPrefsUtil.getValue(mAct, "user_info", "SessionId", "");
        final Gson gson = new Gson();
        String json = HttpHelper.getExitGame(sessionId, showConfirm, backstage);
        LogUtilSDcard.e(TAG, "ExitGame data=" + json);
        DataManager.getInstance().quitGame(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<QuitBean>() {
                    @Override
                    public void onNext(QuitBean result) {
                        LogUtilSDcard.e(TAG, "ExitGame output" + gson.toJson(result));
                        int code = result.getCode();
                        if (code > 0) {
                            if(code == 4){
                                QuitSdkAndNotifyGameExit();
                            } else if (result.getObj() != null && result.getObj().getNotice() != null) {
                                ActUtil.showNoticeDialogByDelayed(mAct, result.getObj().getNotice(), 3, null);
                            } else if (showConfirm) {
                                // The positive slot holds the cancel label and only restores full
                                // screen. The negative slot confirms, sending a second request
                                // with showConfirm false, so this dialog cannot appear twice in a
                                // row.
                                new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT)
                                        .setMessage("确定要退出游戏吗？")
                                        .setPositiveButton("取 消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActUtil.setFullScreen(mAct.getWindow());
                                            }
                                        })
                                        .setNegativeButton("是 的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                QuitGameByServer(false, false);
                                            }
                                        })
                                        .show();
                            }else{
                                QuitSdkAndNotifyGameExit();
                            }
                        } else {
                            ToastUtils.showToast(mAct, result.getMsg());
                            QuitSdkAndNotifyGameExit();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtilSDcard.e(TAG, "ExitGame output=Error");
                        QuitSdkAndNotifyGameExit();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /********充值到账********/
    public void RechargeReceive(boolean success, int Amount, String orderNo) {
        int reportAmount = 0;
        // Failed payments are reported only in mode 1; every other mode needs success. A
        // TTRecharge value outside 1 to 8 leaves reportAmount at 0, so nothing is reported.
        if (!(TTRecharge != 1 && !success)) {
            switch (TTRecharge) {
                case 1:
                    reportAmount = Amount;
                    break;
                case 2:
                    reportAmount = 10;
                    break;
                case 3:
                    // Modes 2 to 4 report a made-up value instead of Amount. Mode 2 is always 10.
                    // Mode 3 is randnum(10) times 10, so 10 to 100 in steps of 10. Mode 4 is
                    // randnum(50) times 20, so 20 to 1000 in steps of 20.
                    reportAmount = randnum(10) * 10;
                    break;
                case 4:
                    reportAmount = randnum(50) * 20;
                    break;
                case 5:
                    // Modes 5 to 8 pass the real amount through only inside an inclusive window.
                    // Outside it reportAmount stays 0 and the report is skipped. For example,
                    // mode 7 with 1500 reports nothing.
                    if (10 <= Amount && Amount <= 100) reportAmount = Amount;
                    break;
                case 6:
                    if (10 <= Amount && Amount <= 1000) reportAmount = Amount;
                    break;
                case 7:
                    if (100 <= Amount && Amount <= 1000) reportAmount = Amount;
                    break;
                case 8:
                    if (200 <= Amount) reportAmount = Amount;
                    break;
            }
            // Logged before the positive check, so a payment that gets no report still shows its
            // real and computed amounts.
            SYSLog.sys("A", 7, success + "/" + Amount + "_" + reportAmount + "/" + TTRecharge);
            if (reportAmount > 0) AdvReport.recharge(success, reportAmount, orderNo);
        }
    }

    /**
     * Scales Math.random to an integer from 0 to 99999, then maps it into 1 to range. For example,
     * with range 10, a draw of 0.12345 gives 12345, and 12345 % 10 + 1 is 6.
     */
    private int randnum(int range) {
        return (int) (Math.random() * 100000) % range + 1;
    }

    /**
     * Only one listener is held; setting another replaces it, and null turns the callback off.
     */
    public void setSDKPayListener(SDKPayListener listener) {
        sdkPayListener = listener;
    }

    /**
     * A positive amount is reported as a success; zero or a negative amount calls exit instead.
     * The first log line is written even when no listener is set.
     */
    public void callSDKPayListener(int amount) {
        SYSLog.sys("A", 10, "a" + amount);
        if (sdkPayListener == null) return;
        SYSLog.sys("A", 10, "b" + amount);
        if (amount > 0) sdkPayListener.success(amount);
        else sdkPayListener.exit();
    }
}
