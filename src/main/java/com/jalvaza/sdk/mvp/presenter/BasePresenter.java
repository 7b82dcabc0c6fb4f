/*
 * Gives presenters a host activity and view, builds ApiService instances for three base hosts, and
 * runs RxJava requests so their results reach observers on the main thread. Each get...Service
 * method configures a ServiceFactory with an OkHttp interceptor that appends app, channel and
 * device query parameters to every outgoing URL, then obtains the ApiService from ServiceFactory.
 * Subclasses pass the resulting Observable to addDisposable, which tracks the subscription in one
 * CompositeDisposable shared by all of this presenter's requests. detachView drops the view and
 * disposes every tracked subscription, so it is meant for the end of the view's lifetime.
 */
package com.jalvaza.sdk.mvp.presenter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalvaza.sdk.ApiService;
import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.RequestCallback;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.request.ServiceFactory;
import com.jalvaza.sdk.utils.AppConstants;
import com.jalvaza.sdk.utils.DeviceInfo;
import com.jalvaza.sdk.utils.MapUtil;
import com.jalvaza.sdk.utils.SignUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasePresenter<V extends BaseView> {
    /**
     * Set only by the two-argument constructor; subclasses use it for resource lookups, toasts,
     * service creation and the fragment manager.
     */
    public FragmentActivity mContext;
    public V baseView;
    /**
     * Created on the first addDisposable call, so it stays null until a request is made;
     * removeDisposable checks for that.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Result codes that getSmsCode passes as the first argument of the view's onResult.
     */
    public static final int SMS_CODE_SUCCESS = 0;
    public static final int SMS_CODE_FAIL = 1;

    public BasePresenter(FragmentActivity context, V view) {
        this.baseView = view;
        this.mContext = context;
    }

    /**
     * Leaves mContext and baseView null; setBaseView can supply the view later, but nothing here
     * sets mContext.
     */
    public BasePresenter() {
    }

    public ApiService getLeWanSdkInitService(Context context) {
        // The value returned by build() is not kept; the service comes from the static
        // ServiceFactory.createService call below, after this builder has been set up with the
        // base URL and interceptor.
        new ServiceFactory.Builder(context.getApplicationContext(), 0, "https://user.sdk.example/")
                .addInterceptors(new Interceptor[]{new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Runs for each request, so the stored imei and token are read from SpUtil
                        // on every call rather than captured when the service is built.
                        Request originalRequest = chain.request();
                        HttpUrl.Builder builder = originalRequest.url().newBuilder();
                        builder.addQueryParameter("network_mode", DeviceInfo.networkMode);
                        builder.addQueryParameter("channel", AppConstants.channel);
                        builder.addQueryParameter("imei", SpUtil.getString(context, "key_mobile_imei"));
                        builder.addQueryParameter("version", AppConstants.version);
                        builder.addQueryParameter("appid", AppConstants.appId);
                        builder.addQueryParameter("cid", AppConstants.cid);

                        // sorted parameters are signed
                        Map<String, String> params = new TreeMap<>();
                        // TreeMap orders the keys, so mapToString always sees appid, channel, cid,
                        // imei, network_mode, version in that order, whatever order the puts run
                        // in; the six values match the query parameters added above.
                        params.put("appid", AppConstants.appId);
                        params.put("channel", AppConstants.channel);
                        params.put("cid", AppConstants.cid);
                        params.put("imei", SpUtil.getString(context, "key_mobile_imei"));
                        params.put("network_mode", DeviceInfo.networkMode);
                        params.put("version", AppConstants.version);
                        String sign = SignUtil.sign(MapUtil.mapToString(params));
                        // The signature covers only the six mapped values; token is appended after
                        // it and is not part of what is signed.
                        builder.addQueryParameter("signature", sign);
                        builder.addQueryParameter("token", SpUtil.getString(context, "key_token"));
                        HttpUrl url = builder.build();

                        Request request = originalRequest.newBuilder().url(url).build();
                        return chain.proceed(request);
                    }
                }}).build();
        return ServiceFactory.createService(ApiService.class);
    }

    public ApiService getStatService(Context context) {
        // Uses a different host and sends os_version and phone_models on top of the common
        // parameters, with no signature and no token.
        new ServiceFactory.Builder(context.getApplicationContext(), 0, "https://apitest.sdk.example/")
                .addInterceptors(new Interceptor[]{new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        HttpUrl.Builder builder = originalRequest.url().newBuilder();
                        builder.addQueryParameter("network_mode", DeviceInfo.networkMode);
                        builder.addQueryParameter("channel", AppConstants.channel);
                        builder.addQueryParameter("imei", SpUtil.getString(context, "key_mobile_imei"));
                        builder.addQueryParameter("version", AppConstants.version);
                        builder.addQueryParameter("appid", AppConstants.appId);
                        builder.addQueryParameter("cid", AppConstants.cid);
                        builder.addQueryParameter("network_mode", DeviceInfo.networkMode);
                        builder.addQueryParameter("os_version", DeviceInfo.osVersion);
                        builder.addQueryParameter("phone_models", DeviceInfo.phoneModels);
                        HttpUrl url = builder.build();

                        Request request = originalRequest.newBuilder().url(url).build();
                        return chain.proceed(request);
                    }
                }}).build();
        return ServiceFactory.createService(ApiService.class);
    }

    public ApiService getApiService(Context context) {
        // Same host and common parameters as getLeWanSdkInitService plus the token, but with no
        // signature.
        new ServiceFactory.Builder(context.getApplicationContext(), 0, "https://user.sdk.example/")
                .addInterceptors(new Interceptor[]{new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        HttpUrl.Builder builder = originalRequest.url().newBuilder();
                        builder.addQueryParameter("network_mode", DeviceInfo.networkMode);
                        builder.addQueryParameter("channel", AppConstants.channel);
                        builder.addQueryParameter("imei", SpUtil.getString(context, "key_mobile_imei"));
                        builder.addQueryParameter("version", AppConstants.version);
                        builder.addQueryParameter("appid", AppConstants.appId);
                        builder.addQueryParameter("cid", AppConstants.cid);
                        builder.addQueryParameter("token", SpUtil.getString(context, "key_token"));
                        HttpUrl url = builder.build();

                        Request request = originalRequest.newBuilder().url(url).build();
                        return chain.proceed(request);
                    }
                }}).build();
        return ServiceFactory.createService(ApiService.class);
    }

    public ApiService getApiLeWanService(Context context) {
        // Same query parameters as getApiService, sent to a third host.
        new ServiceFactory.Builder(context.getApplicationContext(), 0, "https://api.game.example/")
                .addInterceptors(new Interceptor[]{new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        HttpUrl.Builder builder = originalRequest.url().newBuilder();
                        builder.addQueryParameter("network_mode", DeviceInfo.networkMode);
                        builder.addQueryParameter("channel", AppConstants.channel);
                        builder.addQueryParameter("imei", SpUtil.getString(context, "key_mobile_imei"));
                        builder.addQueryParameter("version", AppConstants.version);
                        builder.addQueryParameter("appid", AppConstants.appId);
                        builder.addQueryParameter("cid", AppConstants.cid);
                        builder.addQueryParameter("token", SpUtil.getString(context, "key_token"));
                        HttpUrl url = builder.build();

                        Request request = originalRequest.newBuilder().url(url).build();
                        return chain.proceed(request);
                    }
                }}).build();
        return ServiceFactory.createService(ApiService.class);
    }

    /**
     * Call when the view goes away: the view reference is dropped and every tracked request
     * subscription is disposed through removeDisposable.
     */
    public void detachView() {
        Log.e("BasePresenter.class", "恭喜你——接触观察者成功哟");
        baseView = null;
        removeDisposable();
    }

    public V getBaseView() {
        return baseView;
    }

    public void setBaseView(V baseView) {
        this.baseView = baseView;
    }

    public void addDisposable(Observable<?> observable, BaseObserver observer) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // subscribeOn runs the call on the io scheduler and observeOn delivers results on the
        // Android main thread so observers can touch views; subscribeWith returns the observer
        // itself, which is what the composite tracks.
        compositeDisposable.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    /**
     * Same scheduling and tracking as the BaseObserver overload, for a RequestCallback.
     */
    public void addDisposable(Observable<?> observable, RequestCallback callback) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callback));
    }

    public void removeDisposable() {
        if (compositeDisposable != null) {
            // clear disposes every tracked subscription; dispose then marks the container itself
            // disposed.
            compositeDisposable.clear();
            compositeDisposable.dispose();
        }
    }


    /**
     * Reports SMS_CODE_SUCCESS with the response string or SMS_CODE_FAIL with the error message
     * through onResult. The onSuccess cast assumes the payload is a String.
     */
    public void getSmsCode(Context context, Map<String, String> params) {
        // Goes through getApiService, so the request carries the token but no signature.
        addDisposable(getApiService(context).sendSmsCode(params), new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                showSmsSent((String) o);
            }

            public void showSmsSent(String data) {
                // The confirmation toast is shown before the raw response string is handed to the
                // view.
                ToastUtil.showToast(context.getApplicationContext(), "验证码已发送");
                BasePresenter.this.baseView.onResult(SMS_CODE_SUCCESS, data);
            }


            @Override
            public void onError(String errorMessage) {
                ToastUtil.showToast(context.getApplicationContext(), "验证码发送失败:" + errorMessage);
                BasePresenter.this.baseView.onResult(SMS_CODE_FAIL, errorMessage);
            }
        });
    }
}
