/*
 * Base for the screen presenters. request subscribes to an Observable of Result, passes Obj to the
 * success consumer or Msg to the view's showMsg, and returns the Disposable. requestPage wraps
 * request so that at most one paging request is active at a time.
 */
package com.evdeza.presenter;

import android.content.Context;

import com.evdeza.bean.Result;
import com.evdeza.util.LogUtilSDcard;
import com.evdeza.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求在 io 线程，结果回到主线程；Code > 0 交给 onSuccess，否则和网络错误一样 showMsg
 */
abstract class BasePresenter {
    protected Context mContext;
    private BaseView mView;
    /**
     * The last paging subscription; it counts as finished once disposed, which RxJava's lambda
     * observer does after onComplete or onError.
     */
    private Disposable pageRequest;

    BasePresenter(Context context, BaseView view) {
        mContext = context;
        mView = view;
    }

    /** 上一页还没回来（结果或错误）时不再请求，免得同一页请求两次、加进列表两次 */
    protected <T> void requestPage(String tag, Observable<Result<T>> observable, Consumer<T> onSuccess) {
        // While pageRequest is still live, a new page request is dropped, not queued.
        if (pageRequest == null || pageRequest.isDisposed()) {
            pageRequest = request(tag, observable, onSuccess);
        }
    }

    protected <T> Disposable request(final String tag, Observable<Result<T>> observable, final Consumer<T> onSuccess) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtilSDcard.e(tag, "code=" + result.getCode() + " msg=" + result.getMsg());
                    // Example: Code 1 passes Obj, which may be null, to onSuccess; Code 0 or below
                    // shows the server's Msg instead.
                    if (result.getCode() > 0) {
                        onSuccess.accept(result.getObj());
                    } else {
                        mView.showMsg(result.getMsg());
                    }
                }, e -> {
                    LogUtilSDcard.e(tag, "error=" + e.getMessage());
                    // The exception text goes only to the log; the user sees a fixed network
                    // message.
                    mView.showMsg("网络连接失败，请检查网络后重试");
                });
    }
}
