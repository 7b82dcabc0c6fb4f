package com.jalvaza.sdk.mvp.view.activity;

import android.graphics.Color;
import android.view.View;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseActivity;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * 登录页：半透明的 Activity，暗色背景上显示 LoginDialog，注册、找回密码等对话框也显示在这里。
 */
public class LoginActivity extends BaseActivity<BasePresenter> {

    private View rootView;

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(this, "jalvaza_lewan_sdk_activity_login");
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void initViews() {
        rootView = findViewById(ResUtil.getId(this, "login_activityRoot"));
        LoginDialog.newInstance().show(getSupportFragmentManager(), "LoginDialog");
    }

    @Override
    public TitleBarLayout createTitleBar() {
        return null;
    }

    /**
     * The login and register dialogs show the floating menu themselves once a user is logged in.
     */
    @Override
    public void showSpiritMenu() {
    }

    /**
     * 隐藏登录页的暗色背景，登录后的公告单独显示在游戏上。
     */
    public void hideRootView() {
        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
