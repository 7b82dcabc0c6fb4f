/*
 * Shows a message after registration with one button that logs in with the passed UserInfo, or
 * falls back to the manual login dialog when no user was passed. On its first resume it can open
 * an identity-verification dialog (when the initial info's popup flag is 1) and a phone-binding
 * dialog. The presenter reports back through onResult: code 0 stores the token and uid, saves the
 * user and loads messages, code 1 forwards a failure to the game's login listener, and code 3
 * fetches the after-login notice. The notice callbacks close this dialog and report the final
 * login result to the game.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.account.UserCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.strategy.NoticeAfterLoginDialog;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;
import com.jalvaza.sdk.mvp.view.usercenter.SettingDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

/**
 * 类说明：注册成功后的提示对话框
 */
public class RegisterResultViewDialog extends BaseDialogView {

    /**
     * Starts as the user passed in the arguments and is replaced by the login result in onResult
     * code 0; while null, a click goes to manual login and the notice callbacks report failure.
     */
    private UserInfo userInfo = null;
    /**
     * Set from showAuthenticationDialogIfNeeded after login; loadNotice later copies it into the
     * notice bean or, on notice failure, uses it to decide whether the activity is finished.
     */
    private boolean needAuthentication;
    /**
     * Makes onResume open the prompts once per dialog instance.
     */
    private boolean promptsShown;
    /**
     * Carries the password from the click to onResult code 0, where it is written back onto the
     * returned user before that user is saved.
     */
    private String password="";

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * The argument keys must match the ones initViews reads back exactly, including the spelling
     * "resultDialogBntText".
     */
    public static RegisterResultViewDialog newInstance(String content, String btnText, UserInfo userInfo) {
        RegisterResultViewDialog dialog = new RegisterResultViewDialog();
        Bundle args = new Bundle();
        args.putString("resultDialogContent", content);
        args.putString("resultDialogBntText", btnText);
        args.putParcelable("userInfo", userInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_register_result"), null);
        initViews(view);

        return view;
    }

    protected UserCenterPresenter buildPresenter() {
        return new UserCenterPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // A dp_310 by dp_223 window that neither the back key nor an outside touch can dismiss.
        return buildDialogParams("dp_310", "dp_223").setmCancelable(false)
                .setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {
    }

    private void initViews(View view) {
        TitleBarLayout titleBar = initTitleBar(view, getStringByName("com_name"),
                this);
        titleBar.setLeftImage(0);
        titleBar.setRightImage(0);

        final TextView enterGameButton = view.findViewById(ResUtil.getIdentifier(activity, "id", "btn_function_recharge_result_dialog"));

        //拿到传进来的userInfo
        Bundle args = getArguments();
        // Without arguments userInfo stays null and both texts keep their layout defaults, so a
        // click takes the manual login path.
        if (args != null) {
            userInfo = (UserInfo) args.getParcelable("userInfo");
            ((TextView) view.findViewById(ResUtil.getIdentifier(activity, "id", "tv_content_recharge_result_dialog"))).setText(args.getString("resultDialogContent"));
            enterGameButton.setText(args.getString("resultDialogBntText"));
        }
        enterGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast and login dialog open on top, and this dialog is not dismissed here.
                if (userInfo == null) {
                    ToastUtil.showToast(activity, "抱歉!注册自动登录失败了,请手动登录...");
                    LoginDialog.newInstance().show(activity.getSupportFragmentManager(), "LoginDialog");
                } else {
                    // In this class the loading view is hidden only in loadNotice's callbacks.
                    showLoading();
                    password = userInfo.getPassword();
                    ((UserCenterPresenter) presenter).login(userInfo.getUsername(), password);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompts are shown on the first resume only, not again when the game comes back.
        if (promptsShown) {
            return;
        }
        promptsShown = true;
        // The verification dialog needs both a user and an is_popup value of exactly 1; a value of
        // 0 or missing initial info skips it.
        if (userInfo != null) {
            InitialInfo initialInfo = LewanSDK.getInstance()
                    .getmInitialInfo();
            if (initialInfo != null
                    && 1 == initialInfo.getIs_popup()) {
                UserAuthenticationDialog.newInstance(userInfo,
                        UserAuthenticationDialog.TYPE_AUTH).show(
                        activity.getSupportFragmentManager(),
                        "UserAuthenticationDialog");
            }
        }
        // Called even with no user, since showBindPhoneDialog returns early on its own, so both
        // prompts can open one after another.
        showBindPhoneDialog();
    }

    private void showBindPhoneDialog() {
        if (userInfo == null) {
            return;
        }

        // The listener ignores updates, so changes made in the binding dialog do not reach
        // userInfo here.
        BindPhoneDialog dialog = BindPhoneDialog.newInstance(userInfo.getShort_uid(), BindPhoneDialog.TYPE_BIND);

        dialog.setListener(new BindPhoneDialog.UserInfoChangedListener() {
            @Override
            public void onUserInfoUpdated(UserInfo userInfo) {
            }
        });

        dialog.show(activity.getSupportFragmentManager(), "BindPhoneDialog");
    }

    @Override
    public void onResult(int code, Object obj) {
        // Codes not handled here are ignored.
        switch (code) {
            case 0://登录
                // Replaces the registered user with the login result; if that is null, storage is
                // skipped but push is still enabled and messages still load.
                userInfo = (UserInfo) obj;
                if (userInfo!=null) {
                    // 把token保存起来
                    SpUtil.put(activity, "key_token", userInfo.getToken());
                    SpUtil.put(activity, "key_user_uid", userInfo.getUid());
                    userInfo.setLastLoginGameName(LewanSDK.getInstance().getmInitialInfo().getName());
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    // Puts the password sent with the login request back onto the result, so the
                    // user saved below keeps it.
                    userInfo.setPassword(password);
                    // Must happen before the notice loads, because loadNotice reads
                    // needAuthentication.
                    needAuthentication = ((UserCenterPresenter) presenter).showAuthenticationDialogIfNeeded(userInfo);
                    UserStore.saveUser(userInfo);
                }
                SettingDialog.setMsgPushEnabled(activity, true);
                ((UserCenterPresenter) presenter).loadMessages();
                break;
            case 1:
                // The failure is forwarded only when the game has registered a login listener.
                if (LewanSDK.getInstance().getmLoginCallListener() != null) {
                    String msg = (String) obj;
                    LewanSDK.getInstance().getmLoginCallListener().onFail(msg);
                }
                break;

            case 3:
                loadNotice();
                break;
        }
    }

    /**
     * Both callbacks hide loading, dismiss this dialog and report to the login listener. Success
     * additionally opens the notice when a bean arrives, while an error finishes the activity
     * unless authentication is still needed.
     */
    private void loadNotice() {
        Observable<BaseModel<NoticeBean>> noticeInfo = presenter.getApiLeWanService(activity)
                .getNoticeAfterLogin(LewanSDK.getInstance().getmInitialInfo().getResource_id());

        presenter.addDisposable(noticeInfo, new BaseObserver<NoticeBean>() {

            @Override
            public void onSuccess(NoticeBean bean) {
                hideLoading();
                DialogManager.getInstance().dismiss(RegisterResultViewDialog.this);
                // No user means no uid or token to report, so login fails and the activity closes.
                if (userInfo == null) {
                    LewanSDK.getInstance().getmLoginCallListener().onFail("获取用户数据失败!");
                    activity.finish();
                } else {
                    // The uid is recorded before the success callback hands the uid and token to
                    // the game.
                    LewanSDK.getInstance().showSpiritMenu(activity);
                    LewanSDK.getInstance().setmUid(userInfo.getUid());
                    LewanSDK.getInstance().getmLoginCallListener().onSuccess(userInfo.getUid(), userInfo.getToken());
                    if (bean != null) {
                        // The notice dialog receives the authentication flag.
                        bean.setNeedShowAuthentication(needAuthentication);
                        NoticeAfterLoginDialog.newInstance(bean).show(activity.getSupportFragmentManager(), "NoticeAfterLoginDialog");
                    }
                }
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                DialogManager.getInstance().dismiss(RegisterResultViewDialog.this);
                if (userInfo == null) {
                    LewanSDK.getInstance().getmLoginCallListener().onFail("获取用户数据失败!");
                    activity.finish();
                } else {
                    LewanSDK.getInstance().showSpiritMenu(activity);
                    LewanSDK.getInstance().setmUid(userInfo.getUid());
                    LewanSDK.getInstance().getmLoginCallListener().onSuccess(userInfo.getUid(), userInfo.getToken());
                    // With no notice to show, the activity closes right away unless
                    // needAuthentication is true, in which case it stays open.
                    if (!needAuthentication) {
                        activity.finish();
                    }
                }
            }
        });
    }

}
