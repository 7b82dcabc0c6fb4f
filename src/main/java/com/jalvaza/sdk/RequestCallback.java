package com.jalvaza.sdk;

import com.jalvaza.sdk.mvp.model.BaseModel;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands the whole answer (a {@link BaseModel} with its paging flag) to onSuccess when its code is
 * a success; otherwise, or when the request fails, the message goes to onError.
 */
public abstract class RequestCallback<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        // Only BaseModel answers are checked. Any other type, such as a ResponseBody, goes
        // straight to onSuccess.
        if (t instanceof BaseModel && !((BaseModel) t).isSuccess()) {
            onError(((BaseModel) t).getMsg());
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport failures get the same prefix as in BaseObserver.
        onError("网络错误:" + e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    /**
     * By default the error is dropped; subclasses override this to react to it.
     */
    public void onError(String message) {
    }
}
