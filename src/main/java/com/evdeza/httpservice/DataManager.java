/*
 * A lazily created singleton whose endpoint methods each wrap one blocking HTTP POST in a cold
 * Observable. Nothing is sent until subscription, and each subscription sends a fresh request.
 * post writes the JSON body and fails on any status other than 200 or on an empty reply. It
 * deserializes with the Type each endpoint passes, and TypeToken keeps the generic arguments in
 * that Type.
 */
package com.evdeza.httpservice;

import com.evdeza.bean.CouponBean;
import com.evdeza.bean.GiftCode;
import com.evdeza.bean.GiftList;
import com.evdeza.bean.HearRate;
import com.evdeza.bean.InitInfor;
import com.evdeza.bean.MsgBean;
import com.evdeza.bean.QuitBean;
import com.evdeza.bean.Result;
import com.evdeza.bean.UserInfor;
import com.evdeza.util.Constant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.reactivex.Observable;

/**
 * 每个接口一次 POST：Constant.BASE_URL + 路径，请求体为 JSON，返回用 Gson 解析；线程由调用方指定
 */
public class DataManager {
    private static DataManager instance;
    /**
     * One Gson instance serves every request; Gson is thread-safe, so concurrent subscriptions can
     * share it.
     */
    private final Gson gson = new Gson();

    /**
     * synchronized makes the check-and-create atomic when several threads make the first call.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) instance = new DataManager();
        return instance;
    }

    /**
     * fromCallable defers the work until subscribe, runs it on the subscribing scheduler, and
     * turns any thrown exception into onError.
     */
    private <T> Observable<T> post(final String path, final String json, final Type type) {
        return Observable.fromCallable(() -> {
            // BASE_URL 在请求时读取，测试可以改地址
            HttpURLConnection conn = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
            try {
                conn.setRequestMethod("POST");
                // Connect timeout is 10 s and read timeout 15 s; a timeout surfaces as an
                // exception and so reaches onError.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                // doOutput enables the request body; try-with-resources closes the stream before
                // the response is read.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Any code other than 200, including other 2xx codes, becomes an IOException that
                // names the code and the path.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + path);
                }
                try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    // Gson returns null for an empty document, and RxJava 2 does not allow null
                    // from fromCallable, so that case becomes an explicit error.
                    T reply = gson.fromJson(in, type);
                    if (reply == null) throw new java.io.IOException("empty reply " + path);
                    return reply;
                }
            } finally {
                // Runs on success and on every error path, releasing the connection in each case.
                conn.disconnect();
            }
        });
    }

    public Observable<Result<InitInfor>> initData(String json) {
        // The anonymous TypeToken subclass keeps the full type Result<InitInfor>; a plain class
        // literal would erase it.
        return post("sdk/init", json, new TypeToken<Result<InitInfor>>() {}.getType());
    }

    public Observable<HearRate> heartBeat(String json) {
        // Heartbeat and quit replies are parsed as plain beans, not wrapped in Result.
        return post("sdk/heartbeat", json, HearRate.class);
    }

    public Observable<QuitBean> quitGame(String json) {
        return post("sdk/quit", json, QuitBean.class);
    }

    public Observable<Result<UserInfor>> sendWXUserInfor(String json) {
        return post("sdk/wxlogin", json, new TypeToken<Result<UserInfor>>() {}.getType());
    }

    public Observable<Result<UserInfor>> userLogin(String json) {
        return post("sdk/login", json, new TypeToken<Result<UserInfor>>() {}.getType());
    }

    /** Obj：再次获取验证码需等待的秒数 */
    public Observable<Result<Integer>> getPhoneCode(String json) {
        return post("sdk/phonecode", json, new TypeToken<Result<Integer>>() {}.getType());
    }

    public Observable<Result<UserInfor>> register(String json) {
        return post("sdk/register", json, new TypeToken<Result<UserInfor>>() {}.getType());
    }

    public Observable<Result<UserInfor>> resetPwd(String json) {
        return post("sdk/resetpwd", json, new TypeToken<Result<UserInfor>>() {}.getType());
    }

    public Observable<Result<CouponBean>> getCouponList(String json) {
        return post("sdk/coupons", json, new TypeToken<Result<CouponBean>>() {}.getType());
    }

    public Observable<Result<GiftList>> getGiftList(String json) {
        return post("sdk/gifts", json, new TypeToken<Result<GiftList>>() {}.getType());
    }

    public Observable<Result<GiftCode>> receiveGift(String json) {
        return post("sdk/receivegift", json, new TypeToken<Result<GiftCode>>() {}.getType());
    }

    /**
     * Because the list element type is kept in the token, Gson builds MsgBean objects rather than
     * maps.
     */
    public Observable<Result<List<MsgBean>>> getMsgList(String json) {
        return post("sdk/msglist", json, new TypeToken<Result<List<MsgBean>>>() {}.getType());
    }

    /** Obj：新消息的 ID */
    public Observable<Result<Integer>> sendMsg(String json) {
        return post("sdk/sendmsg", json, new TypeToken<Result<Integer>>() {}.getType());
    }

    /** 比 LastId 新的客服消息（长连接服务轮询） */
    public Observable<Result<List<MsgBean>>> getNewMsg(String json) {
        return post("sdk/newmsg", json, new TypeToken<Result<List<MsgBean>>>() {}.getType());
    }
}
