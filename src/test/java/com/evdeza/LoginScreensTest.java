/*
 * Walks the SDK's own account screens against the local server: phone registration with an SMS
 * code, account login with its checks and saved-account list, password reset, and WeChat login
 * through the entry activity. Flows start from openLogin, which answers init with code 0 so the
 * SDK opens its login screen. They move between screens with next, which asserts the class of the
 * started activity and builds it from that intent. SMS codes are read back from the server, and a
 * finished login shows up as a new entry in game.
 */
package com.evdeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenor.lff.xjcs.wxapi.WXEntryActivity;
import com.evdeza.activity.ForgetPwdActivity;
import com.evdeza.activity.LoginActivity;
import com.evdeza.activity.R;
import com.evdeza.activity.RegisterActivity;
import com.evdeza.activity.WebViewActivity;
import com.evdeza.init.SDKManager;
import com.evdeza.util.SharedPrefsUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginScreensTest extends SdkTestBase {
    /**
     * Every flow uses the same 11-digit number, and the register test shortens it to check the
     * length rule.
     */
    private static final String PHONE = "13800000001";
    private GameActivity act;

    /** Init answered with Code 0: the SDK opens its login screen from the game's. */
    private LoginActivity openLogin() throws Exception {
        server.setInitCode(0);
        SharedPrefsUtil.putValue(app, "lffgame_setting", "isshowxi", true);
        act = Robolectric.buildActivity(GameActivity.class).setup().get();
        SDKManager.getInstance().initialize(act, listener());
        // The login screen is started asynchronously after init, so the test waits until an
        // activity start is queued.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        return next(act, LoginActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so toasts and started activities
        // are in place for the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitToast(String msg) throws Exception {
        waitFor(() -> msg.equals(getTextOfLatestToast()));
    }

    private RegisterActivity codeSent(String phone) throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tv_user_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.tv_get_code);
        // The button label changing to (60S) shows that the code request succeeded and the
        // countdown began.
        waitFor(() -> text(reg, R.id.tv_get_code).equals("(60S)"));
        return reg;
    }

    private void register(RegisterActivity reg, String name, String pwd, String code) throws Exception {
        type(reg, R.id.et_name, name);
        type(reg, R.id.et_password, pwd);
        type(reg, R.id.et_code, code);
        click(reg, R.id.btn_register);
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        RegisterActivity reg = codeSent(PHONE);
        assertFalse(reg.findViewById(R.id.tv_get_code).isEnabled());
        // After 61 seconds of looper time the countdown is over, and the button shows its original
        // label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(reg, R.id.tv_get_code));
        String code = server.smsCode(PHONE);
        // An empty code is refused before any request. The server's real code is kept for the last
        // attempt.
        register(reg, "alice", "pw1", "");
        assertEquals("请输入验证码", getTextOfLatestToast());
        // A seven-digit number fails the 11-digit check.
        type(reg, R.id.et_phone, "1380000");
        click(reg, R.id.btn_register);
        assertEquals("手机号码格式不正确，请输入11位手机号码", getTextOfLatestToast());
        type(reg, R.id.et_phone, PHONE);
        // A wrong code, the real one with a digit added, is refused by the server, so the toast
        // has to be awaited.
        register(reg, "alice", "pw1", code + "1");
        waitToast("验证码错误");
        register(reg, "alice", "pw1", code);
        waitFor(() -> !game.isEmpty());
        // The login event's second word is the player id, used here to read back the registered
        // login name.
        String playerId = game.get(0).split(" ")[1];
        assertEquals("alice", server.player(playerId).get("LoginName").getAsString());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void accountLoginChecksSavesAndListsAccounts() throws Exception {
        register(codeSent(PHONE), "alice", "pw1", server.smsCode(PHONE));
        waitFor(() -> !game.isEmpty());
        // changeLogin opens a login screen filled in with the account just registered, password
        // included.
        SDKManager.getInstance().changeLogin(act);
        LoginActivity login = next(act, LoginActivity.class);
        assertEquals("alice", text(login, R.id.et_username));
        assertEquals("pw1", text(login, R.id.et_password));
        type(login, R.id.et_username, "");
        click(login, R.id.btn_login);
        assertEquals("请输入手机号或账号", getTextOfLatestToast());
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, "");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", getTextOfLatestToast());
        type(login, R.id.et_password, "bad");
        // The agreement box starts ticked: one click unticks it and blocks login, and a second
        // click ticks it again.
        click(login, R.id.btn_login_agreement);
        click(login, R.id.btn_login);
        assertEquals("请先阅读并同意用户协议", getTextOfLatestToast());
        click(login, R.id.btn_login_agreement);
        click(login, R.id.btn_login);
        waitToast("账号或密码错误");
        click(login, R.id.tv_login_agreement);
        // The agreement link opens the server's agreement page with yes=1, while the login screen
        // stays open beneath it.
        WebView web = next(login, WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals(server.baseUrl() + "agreement?yes=1", shadowOf(web).getLastLoadedUrl());
        type(login, R.id.et_password, "pw1");
        // Logging in by phone with the right password produces the second game event and finishes
        // the screen.
        click(login, R.id.btn_login);
        waitFor(() -> game.size() == 2);
        assertTrue(login.isFinishing());

        // A fresh login screen shows the most recent account, the phone number, and its list holds
        // both saved accounts.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PHONE, text(login, R.id.et_username));
        click(login, R.id.iv_user_select);
        ListView list = login.findViewById(R.id.lv_user_select);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds the registered account, whose saved name and password fill the fields.
        list.performItemClick(null, 1, 1);
        assertEquals("alice", text(login, R.id.et_username));
        assertEquals("pw1", text(login, R.id.et_password));
        // A long press on position 0 asks to delete the phone account. The negative button
        // confirms it, leaving one entry with the other account still in the fields.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals("删除账号" + PHONE + "？", shadowOf(confirm).getMessage().toString());
        tap(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice", text(login, R.id.et_username));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        register(codeSent(PHONE), "bob", "old1", server.smsCode(PHONE));
        waitFor(() -> !game.isEmpty());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.et_phone, PHONE);
        click(forget, R.id.tv_get_code);
        waitFor(() -> server.smsCode(PHONE) != null);
        type(forget, R.id.et_code, server.smsCode(PHONE));
        type(forget, R.id.et_password, "new2");
        click(forget, R.id.btn_submit);
        waitFor(forget::isFinishing);
        // The old password is refused and the new one works, which shows that the reset reached
        // the server.
        type(login, R.id.et_username, "bob");
        type(login, R.id.et_password, "old1");
        click(login, R.id.btn_login);
        waitToast("账号或密码错误");
        type(login, R.id.et_password, "new2");
        click(login, R.id.btn_login);
        waitFor(() -> game.size() == 2);
    }

    @Test
    public void weChatLoginSendsAuthAndHandlesAnswer() throws Exception {
        LoginActivity login = openLogin();
        // WeChat as installed on a phone: the open SDK only talks to a package signed with WeChat's key
        try (InputStream in = getClass().getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            // ISO_8859_1 maps each byte to one char, so the hex text in the SDK's class file is
            // found unchanged. Installing it as the package signature makes the SDK's own check
            // pass.
            Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(m.find());
            PackageInfo wx = new PackageInfo();
            wx.packageName = "com.tencent.mm";
            wx.signatures = new Signature[]{new Signature(m.group())};
            shadowOf(app.getPackageManager()).installPackage(wx);
        }
        // Once the package is installed, the WeChat button is visible.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_weixin).getVisibility());
        click(login, R.id.tv_weixin);
        Intent req = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // The request goes to the WeChat package and asks for the userinfo scope. Its state is
        // copied into the answer below.
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        resp.state = req.getStringExtra("_wxapi_sendauth_req_state");
        // The answer arrives as a new entry activity. A successful code logs in, finishes the
        // screen and stores the state sent with the request.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).setup().get();
        waitFor(() -> !game.isEmpty());
        assertTrue(entry.isFinishing());
        assertEquals(resp.state, SharedPrefsUtil.getValue(app, "user_info", "wxState", ""));

        // A cancelled answer shows a failure toast and finishes without a second login event.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        entry = Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).setup().get();
        assertEquals("微信登录失败，请稍后重试", getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals(1, game.size());
    }

    /** The intent WeChat starts the app's entry screen with. */
    private static Intent answer(SendAuth.Resp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        // The content, version and package passed to the checksum are the same values put in the
        // extras beside it.
        return new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
    }
}
