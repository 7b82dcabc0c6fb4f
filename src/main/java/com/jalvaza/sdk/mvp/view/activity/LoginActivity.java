package com.jalvaza.sdk.mvp.view.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalvaza.sdk.api.LewanSDK;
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
        // Recursive is false: only dialogs added straight to this activity's manager trigger the
        // check, not fragments nested inside them.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                finishWhenEmpty(f);
            }
        }, false);
        // Shown after the callback is registered, so closing this first box is also caught.
        LoginDialog.newInstance().show(getSupportFragmentManager(), "LoginDialog");
    }

    /**
     * Ends the screen once the last dialog on it has gone (closed with its close icon or back)
     * and no other took its place; when that was the login box, the game hears onCancel.
     */
    private void finishWhenEmpty(final Fragment ended) {
        // Posted, so that a dialog shown in place of the ended one is added first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The post can run after the screen began to close, and then there is nothing left
                // to check.
                if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                // Any dialog still added, such as one opened in place of the ended one, keeps the
                // screen open.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f != null && f.isAdded()) {
                        return;
                    }
                }
                finish();
                // If a later dialog closes last, the screen ends without telling the game. Only
                // the login box reports onCancel.
                if (ended instanceof LoginDialog) {
                    LewanSDK.getInstance().getmLoginCallListener().onCancel();
                }
            }
        });
    }

    @Override
    public TitleBarLayout createTitleBar() {
        // This screen has no title bar.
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
