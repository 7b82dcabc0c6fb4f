/*
 * Shows a two-entry "forgot account or password" menu. Tapping the account entry opens
 * FindAccountWayAndResetPwdDialog in find-account mode with an empty mobile number. Tapping the
 * password entry opens PwdFindBackSMSCodeDialog. In both cases the next dialog is shown first, and
 * then this one is dismissed through DialogManager.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * 忘记密码界面
 */
public class ForgetAccountPwdDialog extends BaseDialogView<BasePresenter> {

    public static ForgetAccountPwdDialog newInstance() {
        return new ForgetAccountPwdDialog();
    }

    private void setupViews(View contentView) {
        initTitleBar(contentView, getStringByName("login_forget_account_pwd"), this);

        TextView tvFindAccount = contentView.findViewById(
                ResUtil.getIdentifier(activity, "id", "tv_find_back_account"));
        TextView tvFindPwd = contentView.findViewById(
                ResUtil.getIdentifier(activity, "id", "tv_find_back_pwd"));

        tvFindAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mobile argument is only read by the password modes, so an empty string is
                // passed here.
                FindAccountWayAndResetPwdDialog.newInstance(FindAccountWayAndResetPwdDialog.TYPE_FIND_ACCOUNT_WAY, "")
                        .show(activity.getSupportFragmentManager(), "FindAccountWayAndResetPwdDialog");
                DialogManager.getInstance().dismiss(ForgetAccountPwdDialog.this);
            }
        });

        tvFindPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //根据账户绑定的手机号
                PwdFindBackSMSCodeDialog
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "PwdFindBackSMSCodeDialogContainer");
                DialogManager.getInstance().dismiss(ForgetAccountPwdDialog.this);
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and bound right after inflation, before the view is returned.
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_find_pwd_way"), null);
        setupViews(contentView);
        return contentView;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Uses a plain BasePresenter because every action on this screen only opens another
        // dialog.
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return buildDialogParams("dp_310", "dp_223");
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {

    }
}
