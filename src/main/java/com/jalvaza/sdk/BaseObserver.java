package com.jalvaza.sdk;

import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.view.BaseView;

import io.reactivex.observers.DisposableObserver;

/**
 * Unwraps a {@link BaseModel}: a success code hands its data to onSuccess, any other code or a
 * failed request hands a message to onError. Built with a view, it shows the loading box until
 * the answer arrives.
 */
public abstract class BaseObserver<T> extends DisposableObserver<BaseModel<T>> {

    /**
     * Null when built without a view; all loading calls are then skipped.
     */
    private BaseView view;

    public BaseObserver() {
    }

    public BaseObserver(BaseView view) {
        this.view = view;
    }

    @Override
    protected void onStart() {
        // onStart runs when the observer subscribes, before any answer arrives.
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void onNext(BaseModel<T> model) {
        // hideLoading can run twice for one answer (here and in onComplete), so the view's
        // hideLoading must allow a repeat call.
        hideLoading();
        if (model.isSuccess()) {
            onSuccess(model.getData());
        } else {
            onError(model.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        // Only transport failures get this prefix, while server messages pass through unchanged. A
        // null exception message yields "网络错误:null".
        onError("网络错误:" + e.getMessage());
    }

    @Override
    public void onComplete() {
        hideLoading();
    }

    private void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(String message);
}
