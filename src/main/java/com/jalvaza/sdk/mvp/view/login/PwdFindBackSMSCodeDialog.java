/*
 * Takes a mobile number, asks BasePresenter to send an SMS code and locks the send button for a
 * 60-second countdown, then checks the typed code with the server. getCodeButton and
 * countdownDisposable are shared by the click handler, the countdown, onResult and onDismiss; a
 * failed send reported through onResult, or a dismissal, disposes the countdown. A passed check
 * opens the reset dialog for that mobile and dismisses this one.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 通过短信验证码找回密码：输入绑定的手机号，获取并校验验证码，
 * 然后打开 FindAccountWayAndResetPwdDialog 重置密码。
 */
public class PwdFindBackSMSCodeDialog extends BaseDialogView<BasePresenter> {

    /**
     * Locked and relabelled by startCountdown, restored by resetGetCodeButton.
     */
    private TextView getCodeButton;
    /**
     * The running countdown; null until the first send, so every use checks for null.
     */
    private Disposable countdownDisposable;

    public static PwdFindBackSMSCodeDialog newInstance() {
        return new PwdFindBackSMSCodeDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_pwd_find_back_sms_code"), null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        initTitleBar(contentView, getStringByName("screen_pwd_find_back_title"), this);
        final EditText mobileEdit = findView(contentView, "et_findPwdMobile");
        final EditText codeEdit = findView(contentView, "et_findPwdSmsCode");
        getCodeButton = findView(contentView, "tv_findPwdGetCode");
        TextView nextView = findView(contentView, "tv_findPwdNext");

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEdit.getText().toString();
                // Only emptiness is checked here; anything else about the number is left to the
                // server.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(activity, ResUtil.getIdentifier(activity, "string", "input_phone_empty_tip"));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("type", "1");
                // The answer comes back through onResult.
                presenter.getSmsCode(activity, params);
                // The countdown starts at once, before the send is answered; a failure answer
                // stops it through onResult.
                startCountdown(60L);
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEdit.getText().toString();
                String code = codeEdit.getText().toString();
                // The mobile is checked before the code, so with both empty only the phone tip
                // shows.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(activity, ResUtil.getIdentifier(activity, "string", "input_phone_empty_tip"));
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(activity, ResUtil.getIdentifier(activity, "string", "input_sms_code_empty_tip"));
                } else {
                    // The mobile is read from the field at tap time, not kept from the send.
                    checkSmsCode(mobile, code);
                }
            }
        });
    }

    private void checkSmsCode(final String mobile, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "1");
        // Sends the same mobile and the same type value as the send request.
        Observable<BaseModel<String>> observable = presenter.getApiService(activity).checkSmsCode(params);
        presenter.addDisposable(observable, new BaseObserver<String>(this) {
            @Override
            public void onSuccess(String data) {
                // The mobile is passed on so the reset dialog works on the number that passed the
                // check.
                FindAccountWayAndResetPwdDialog
                        .newInstance(FindAccountWayAndResetPwdDialog.TYPE_RESET_PASSWORD, mobile)
                        .show(activity.getSupportFragmentManager(), "FindAccountWayAndResetPwdDialog");
                // The reset dialog is shown before this one is dismissed, so a dialog remains on
                // the login screen.
                DialogManager.getInstance().dismiss(PwdFindBackSMSCodeDialog.this);
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(activity, message);
            }
        });
    }

    /**
     * BasePresenter.getSmsCode reports here; it has already shown the toast. A failed send stops
     * the countdown so the code can be asked for again at once.
     */
    @Override
    public void onResult(int code, Object data) {
        // Other codes are ignored here.
        if (code == BasePresenter.SMS_CODE_FAIL) {
            if (countdownDisposable != null) {
                // Disposing never reaches onComplete, so the button is restored by hand on the
                // next line.
                countdownDisposable.dispose();
            }
            resetGetCodeButton();
        }
    }

    /**
     * Counts down from seconds to 0, one tick per second, with the button locked meanwhile.
     */
    private void startCountdown(final Long seconds) {
        // Disabled first, so a second tap cannot start a second countdown over the first.
        getCodeButton.setEnabled(false);
        getCodeButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape_unclick"));
        // interval fires at once and then every second, and take(seconds + 1) lets ticks 0 to
        // seconds through; with 60 that is 61 ticks shown as 60, 59 … 0, then onComplete.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) throws Exception {
                        // Tick 0 shows the full count, e.g. 60 - 0 = 60; the last tick, 60, shows
                        // 0.
                        return seconds - tick;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onResult and onDismiss can stop the countdown.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long remaining) {
                        // Runs on the main thread because of observeOn, so the button can be
                        // changed here.
                        getCodeButton.setText("剩余" + remaining + "秒");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after every tick ran; a disposed countdown never gets here.
                        resetGetCodeButton();
                    }
                });
    }

    private void resetGetCodeButton() {
        getCodeButton.setEnabled(true);
        // Puts back the label the countdown replaced.
        getCodeButton.setText(ResUtil.getString(activity, "forget_password_get_sms_code"));
        getCodeButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the ticks so the closed dialog's button is no longer updated.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return buildDialogParams("dp_310", "dp_269");
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {
    }
}
