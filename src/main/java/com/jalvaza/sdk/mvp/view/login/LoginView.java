/*
 * Extends BaseView with the single user callback that PasswordPresenter uses after a password
 * change.
 */
package com.jalvaza.sdk.mvp.view.login;

import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.BaseView;

/**
 * 密码界面的回调：PasswordPresenter 把重置（type 2）或修改（type 3）密码后的用户交给界面。
 */
public interface LoginView extends BaseView {

    void onUserResult(UserInfo result, int type);
}
