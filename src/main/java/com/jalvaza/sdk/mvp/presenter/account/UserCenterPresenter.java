/*
 * Runs user center requests and reports each result to the view as an onResult code with a
 * payload; it also shows the forced identity verification dialog when required and hides the soft
 * keyboard. Every request goes through getApiService and addDisposable, so it carries the token
 * and its callback runs on the main thread.
 */
package com.jalvaza.sdk.mvp.presenter.account;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the user center. Results go to the view through onResult codes: 0 login ok, 1
 * login error, 2 user info, -1 user info error, 3 messages.
 */
public class UserCenterPresenter extends BasePresenter<BaseView> {
    public UserCenterPresenter(FragmentActivity context, BaseView view) {
        super(context, view);
    }

    /**
     * A null user on success is reported with code 1, the same code as a request error, but with a
     * fixed message instead of the server's.
     */
    public void login(String userName, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        addDisposable(getApiService(mContext).login(params), new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleUserInfo((UserInfo) o);
            }

            public void handleUserInfo(UserInfo userInfo) {
                if (userInfo != null) {
                    UserCenterPresenter.this.baseView.onResult(0, userInfo);
                } else {
                    UserCenterPresenter.this.baseView.onResult(1, "获取用户数据失败!");
                }
            }

            @Override
            public void onError(String errorMessage) {
                UserCenterPresenter.this.baseView.onResult(1, errorMessage);
            }
        });
    }

    /**
     * A null user on success sends nothing to the view; only an error produces code -1.
     */
    public void loadUserInfo() {
        addDisposable(getApiService(mContext).getUserInfo(), new BaseObserver(baseView) {
            @Override
            public void onSuccess(Object o) {
                handleUserInfo((UserInfo) o);
            }

            public void handleUserInfo(UserInfo userInfo) {
                if (userInfo != null) {
                    UserCenterPresenter.this.baseView.onResult(2, userInfo);
                }
            }

            @Override
            public void onError(String errorMessage) {
                UserCenterPresenter.this.baseView.onResult(-1, errorMessage);
            }
        });
    }

    public void loadMessages() {
        // Messages are saved to the local store before the view gets them. On error the view still
        // receives code 3, but with an empty String instead of a list, so it has to check the
        // payload type.
        addDisposable(getApiService(mContext).getMessages(), new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleMessages((List<LeWanMessage>) o);
            }

            public void handleMessages(List<LeWanMessage> messages) {
                if (messages != null) {
                    LeWanMessageStore.saveMessages(messages);
                    UserCenterPresenter.this.baseView.onResult(3, messages);
                }
            }

            @Override
            public void onError(String errorMessage) {
                UserCenterPresenter.this.baseView.onResult(3, "");
            }
        });
    }

    /**
     * Shows the forced verification dialog only when the SDK's initial info exists, its is_popup
     * is 1 and the user's has_authentication is 0, and returns whether it was shown. userInfo is
     * dereferenced once the popup flag is 1, so it must not be null in that case.
     */
    public boolean showAuthenticationDialogIfNeeded(UserInfo userInfo) {
        boolean showed = false;
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (initialInfo != null && 1 == initialInfo.getIs_popup()) {
            if (userInfo.getHas_authentication() == 0) {
                showed = true;
                UserAuthenticationDialog
                        .newInstance(userInfo, UserAuthenticationDialog.TYPE_AUTH_FORCE)
                        .show(mContext.getSupportFragmentManager(), "UserAuthenticationDialog");
            }
        }
        return showed;
    }

    //关闭虚拟键盘
    public void hideKeyboard() {
        // Hides only when the input method is active and the activity has a focused view with a
        // window token; HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (mContext.getCurrentFocus() != null && mContext.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
