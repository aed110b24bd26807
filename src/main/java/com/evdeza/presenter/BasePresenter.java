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
 * 请求在 io 线程，结果回到主线程；Code > 0 交给 onSuccess，否则和网络错误一样 showMsg。
 * 返回的 Disposable 在结果或错误到达后 isDisposed()
 */
abstract class BasePresenter {
    protected Context mContext;
    private BaseView mView;

    BasePresenter(Context context, BaseView view) {
        mContext = context;
        mView = view;
    }

    protected <T> Disposable request(final String tag, Observable<Result<T>> observable, final Consumer<T> onSuccess) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtilSDcard.e(tag, "code=" + result.getCode() + " msg=" + result.getMsg());
                    if (result.getCode() > 0) {
                        onSuccess.accept(result.getObj());
                    } else {
                        mView.showMsg(result.getMsg());
                    }
                }, e -> {
                    LogUtilSDcard.e(tag, "error=" + e.getMessage());
                    mView.showMsg("网络连接失败，请检查网络后重试");
                });
    }
}
