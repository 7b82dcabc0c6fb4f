/*
 * Shows a dialog that binds a phone number to the account or unbinds it, in one of three modes
 * passed through the arguments. createDialogParams reads the mode into openType first. initViews
 * then uses that mode to pick the titles, prefill the stored number for unbinding and wire the two
 * buttons. The code button sends an SMS request and at once starts a 60-second countdown on that
 * same button; the request's error path or dismissal of the dialog cancels it. Submit sends the
 * phone and code to the bind or unbind call. On success it writes the new mobile value to the
 * stored user, notifies the listener and dismisses the dialog.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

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
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Dialog view typed to the base presenter, whose API service and addDisposable carry both network
 * calls.
 */
public class BindPhoneDialog extends BaseDialogView<BasePresenter> {

    /**
     * Mode passed to newInstance. TYPE_BIND and TYPE_RECHARGE_BIND share every request and label
     * and differ only in how the dialog may be closed. TYPE_UNBIND swaps the labels, the submit
     * request and the SMS type value.
     */
    public static final int TYPE_BIND = 1;
    public static final int TYPE_UNBIND = 2;
    public static final int TYPE_RECHARGE_BIND = 3;
    /**
     * Assigned only in createDialogParams; before that it is 0, which matches no case in any
     * switch here.
     */
    private int openType;
    /**
     * Optional. On a successful submit, the stored-user update, the listener call and the
     * dismissal all happen only when this is set.
     */
    private UserInfoChangedListener listener;
    /**
     * Kept as a field because the click handler, the SMS error path and startCountdown all change
     * its text, enabled state and background.
     */
    private TextView getCodeButton;

    public BindPhoneDialog() {
    }

    /**
     * The uid is used only by the SMS request. Submit and the unbind prefill instead look up the
     * uid saved in shared preferences under key_user_uid.
     */
    public static BindPhoneDialog newInstance(String userUid, int openType) {
        BindPhoneDialog instance = new BindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("userUid", userUid);
        bundle.putInt("openType", openType);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Has an effect only if set before a submit succeeds, since onSuccess checks it at that
     * moment.
     */
    public void setListener(UserInfoChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads openType, so it relies on createDialogParams having run first. For TYPE_UNBIND, the
     * phone field is filled from the first stored user for the saved uid and locked, so both
     * requests use the number on record. If no stored user is found, the field stays empty and
     * editable.
     */
    private void initViews(View view) {

        TextView tv_dialogTypeName = findView(view, "tv_dialogTypeName");
        EditText et_bindPhone = findView(view, "et_bindPhone");
        EditText et_smsCode = findView(view, "et_smsCode");
        getCodeButton = findView(view, "tv_bntVerificate");
        TextView tv_bindPhone = findView(view, "tv_bindPhone");

        // createTitleBar also decides from openType whether the close icon is shown; the switch
        // below then sets the title on the bar it returns.
        TitleBarLayout titleBarLayout = createTitleBar(view);
        switch (openType) {
            case TYPE_BIND:
            case TYPE_RECHARGE_BIND:
                titleBarLayout.setTitle(getStringByName("recharge_bind_phone"));
                tv_dialogTypeName.setText(getStringByName("bind_phone_tips"));
                break;
            case TYPE_UNBIND:
                titleBarLayout.setTitle(getStringByName("unbind_phone"));
                tv_dialogTypeName.setText(getStringByName("unbind_phone_submit_tips"));
                tv_bindPhone.setText(getStringByName("unbind_phone_submit"));
                String uid = SpUtil.getString(activity, "key_user_uid");
                List<UserInfo> users = UserStore.findByAccount(uid);
                if (users != null && users.size() > 0) {
                    et_bindPhone.setText(users.get(0).getMobile());
                    et_bindPhone.setEnabled(false);
                }
                break;
        }

        // Both handlers capture these views and the mode as they are now.
        bindGetCodeClick(et_bindPhone, openType);
        bindSubmitClick(et_bindPhone, et_smsCode, tv_bindPhone, openType);
    }

    /**
     * Checks that both fields are non-empty, phone first. It then greys out the button and sends
     * mobile and code to bindMobile or unbindMobile, depending on the mode. The button stays
     * disabled until a reply arrives; both result paths turn it back on.
     */
    private void bindSubmitClick(final EditText et_bindPhone, final EditText et_smsCode, final TextView tv_bindPhone, final int type) {
        tv_bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = et_bindPhone.getText().toString();
                final String code = et_smsCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(activity, ResUtil.getIdentifier(activity, "string", "input_phone_empty_tip"));
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(activity, ResUtil.getIdentifier(activity, "string", "input_sms_code_empty_tip"));
                } else {
                    // Click callbacks already run on the main thread, where runOnUiThread runs the
                    // block at once, so the button is disabled before the request is queued.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_bindPhone.setEnabled(false);
                            tv_bindPhone.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape_unclick"));
                        }
                    });
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", phone);
                    map.put("code", code);

                    Observable<BaseModel> observable = null;
                    switch (type) {
                        case TYPE_BIND:
                        case TYPE_RECHARGE_BIND:
                            observable = presenter.getApiService(activity).bindMobile(map);
                            break;
                        case TYPE_UNBIND:
                            observable = presenter.getApiService(activity).unbindMobile(map);
                            break;
                    }
                    presenter.addDisposable(observable, new BaseObserver() {
                        @Override
                        public void onSuccess(Object object) {
                            tv_bindPhone.setEnabled(true);
                            tv_bindPhone.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
                            if (listener != null) {
                                String uid = SpUtil.getString(activity, "key_user_uid");
                                List<UserInfo> users = UserStore.findByAccount(uid);
                                if (users != null && users.size() > 0) {
                                    UserInfo userInfo = users.get(0);
                                    switch (type) {
                                        case TYPE_BIND:
                                        case TYPE_RECHARGE_BIND:
                                            ToastUtil.showToast(activity, "绑定手机号码成功");
                                            userInfo.setMobile(phone);
                                            break;
                                        case TYPE_UNBIND:
                                            ToastUtil.showToast(activity, "解除手机号码成功");
                                            userInfo.setMobile("");
                                            break;
                                    }
                                    listener.onUserInfoUpdated(userInfo);
                                    UserStore.saveUser(userInfo);
                                }
                                DialogManager.getInstance().dismiss(BindPhoneDialog.this);
                            }

                        }

                        @Override
                        public void onError(String message) {
                            ToastUtil.showToast(activity, message);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_bindPhone.setEnabled(true);
                                    tv_bindPhone.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by name at runtime through ResUtil; the dialog's size comes from
        // createDialogParams, not from this view.
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_bind_phone"), null);
        initViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(activity, this);
    }

    /**
     * Sets openType before the content view needs it and decides outside-touch cancelling.
     * Cancelling stays on except in TYPE_RECHARGE_BIND when the SDK's initial info reports
     * is_close_recharge 0. For example, is_close_recharge 0 gives false, 1 gives true, and missing
     * initial info keeps true. The size is dp_310 by dp_285.
     */
    @Override
    protected BaseDialogParams createDialogParams() {
        Bundle args = getArguments();
        openType = TYPE_BIND;
        if (args != null) {
            // A Bundle without this key returns 0 here, replacing the TYPE_BIND default set just
            // above.
            openType = args.getInt("openType");
        }
        boolean cancelOnTouchOutside = true;
        if (TYPE_RECHARGE_BIND == openType) {
            InitialInfo initInfo = LewanSDK.getInstance().getmInitialInfo();
            if (initInfo != null) {
                if (initInfo.getIs_close_recharge() == 0)
                    cancelOnTouchOutside = false;
            }
        }
        return buildDialogParams("dp_310", "dp_285").setmCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * Builds a white title bar with no back view. The close icon is set for TYPE_BIND and
     * TYPE_UNBIND, and for TYPE_RECHARGE_BIND when is_close_recharge is non-zero; when that value
     * is 0 it is cleared, matching the outside-touch rule in createDialogParams. In
     * TYPE_RECHARGE_BIND with no initial info, the right image is left as the layout sets it. The
     * dismiss listener is attached in every case.
     */
    @Override
    protected TitleBarLayout createTitleBar(View v) {

        TitleBarLayout titleBarLayout = v.findViewById(ResUtil.getIdentifier(activity, "id", "tbl_account_layout"));
        titleBarLayout.setTitleLayoutBackground(getColorByName("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        if (TYPE_RECHARGE_BIND == openType) {
            InitialInfo initInfo = LewanSDK.getInstance().getmInitialInfo();
            if (initInfo != null) {
                if (initInfo.getIs_close_recharge() != 0)
                    titleBarLayout.setRightImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
                else
                    titleBarLayout.setRightImage(0);
            }
        } else
            titleBarLayout.setRightImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
        titleBarLayout.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss(BindPhoneDialog.this);
            }
        });
        titleBarLayout.setRightImageIconSize(getDimenByName("dp_15"));
        titleBarLayout.setTitleSize(18);
        titleBarLayout.setTitleColor(getColorByName("color_249dec"));
        titleBarLayout.setRightTextColor(getColorByName("color_858585"));
        titleBarLayout.setRightTextSize(getDimenByName("dp_12"));
        titleBarLayout.setBottomLineStyle(true, getDimenByName("dp_2"), getColorByName("color_249dec"));

        return titleBarLayout;
    }

    @Override
    public void release() {

    }

    /**
     * Checks the argument uid before the phone, then posts type, mobile and uid to sendSmsCode.
     * The type value is "2" for both bind modes and "3" for unbind. The countdown starts right
     * after the request is queued, without waiting for the reply, so the button is locked during
     * the network call too.
     */
    private void bindGetCodeClick(final EditText et_bindPhone, final int type) {
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNum = et_bindPhone.getText().toString();
                String uid = "";
                Bundle args = getArguments();
                if (args != null) {
                    uid = args.getString("userUid");
                }
                if (TextUtils.isEmpty(uid)) {
                    ToastUtil.showToast(activity, "empty_uid");
                } else if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showToast(activity, ResUtil.getIdentifier(activity, "string", "input_phone_empty_tip"));
                } else {
                    Map<String, String> map = new HashMap<>();
                    switch (type) {
                        case TYPE_BIND:
                        case TYPE_RECHARGE_BIND:
                            map.put("type", "2");
                            break;
                        case TYPE_UNBIND:
                            map.put("type", "3");
                            break;
                    }
                    map.put("mobile", phoneNum);
                    map.put("uid", uid);
                    Observable<BaseModel<String>> observable = presenter.getApiService(activity).sendSmsCode(map);
                    presenter.addDisposable(observable, new BaseObserver<String>() {

                        @Override
                        public void onSuccess(String token) {
                            onCodeSent(token);
                        }

                        public void onCodeSent(String token) {
                            ToastUtil.showToast(activity.getApplicationContext(), "验证码已发送");
                        }

                        @Override
                        public void onError(String message) {
                            ToastUtil.showToast(activity.getApplicationContext(), "验证码发送失败:" + message);
                            // A disposed countdown never reaches onComplete, so the button's
                            // label, state and background are restored by hand below.
                            if (countdownDisposable != null) {
                                countdownDisposable.dispose();
                            }
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(ResUtil.getString(activity, "forget_password_get_sms_code"));
                            getCodeButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
                        }
                    });
                    // 60 gives ticks from 60 down to 0, as startCountdown describes.
                    startCountdown(60L);
                }
            }
        });
    }

    /**
     * Handle of the current countdown, set in its onSubscribe; the SMS error path and onDismiss
     * dispose it.
     */
    private Disposable countdownDisposable;

    /**
     * Disposes the countdown so its main-thread ticks stop changing getCodeButton after the dialog
     * is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }


    /**
     * Counts down from seconds to 0 inclusive, one tick per second, starting immediately. For
     * example, 60 gives 61 ticks: 60, 59, ... 0, and then completion re-enables the button. A
     * negative count is clamped to 0, giving a single tick.
     */
    private void startCountdown(Long seconds) {
        if (seconds <= 0) {
            seconds = 0L;
        }
        // seconds is reassigned above, so this final copy is what the anonymous Function below can
        // capture.
        final Long total = seconds;

        // Observable.interval emits on RxJava's computation scheduler by default. observeOn moves
        // the ticks and completion to the main thread before they touch the button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long elapsed) throws Exception {
                        return total - elapsed;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape_unclick"));
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so the SMS error path and onDismiss can stop the countdown early.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long secondsLeft) {
                        showRemaining(secondsLeft);
                    }

                    public void showRemaining(Long secondsLeft) {
                        // A value of 45 shows "剩余45秒"; the last tick shows 0 just before
                        // onComplete.
                        getCodeButton.setText("剩余" + secondsLeft + "秒");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(ResUtil.getString(activity, "forget_password_get_sms_code"));
                        getCodeButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
                    }
                });
    }

    /**
     * Receives the stored user after its mobile field was changed, before that user is saved.
     */
    public interface UserInfoChangedListener {
        public void onUserInfoUpdated(UserInfo userInfo);
    }
}
