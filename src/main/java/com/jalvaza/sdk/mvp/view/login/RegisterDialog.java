/*
 * Registers the account name passed in the arguments with a password typed twice. initViews shows
 * the name and checks both fields on submit; register sends the name and both passwords, and on
 * success hands the returned user, with the password added, to RegisterResultViewDialog before
 * dismissing itself. A server error is shown as a toast and leaves the dialog open.
 */
package com.jalvaza.sdk.mvp.view.login;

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
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速注册：显示服务器分配的账号，输入两次密码后注册，成功后打开 RegisterResultViewDialog。
 */
public class RegisterDialog extends BaseDialogView<BasePresenter> {

    /**
     * Stays empty when no arguments were passed, and is then sent as is.
     */
    private String username = "";

    public static RegisterDialog newInstance(String username) {
        RegisterDialog dialog = new RegisterDialog();
        Bundle args = new Bundle();
        // Read back in initViews under the same key.
        args.putString("username", username);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_register"), null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        initTitleBar(contentView, getStringByName("screen_register_title"), this);

        Bundle args = getArguments();
        if (args != null) {
            username = args.getString("username", "");
        }
        TextView accountView = findView(contentView, "tv_registerAccount");
        // The account string resource formats the name into the text shown.
        accountView.setText(activity.getString(ResUtil.getStringId(activity, "account"), username));

        final EditText passwordEdit = findView(contentView, "et_registerPassword");
        final EditText passwordAgainEdit = findView(contentView, "et_registerPasswordAgain");
        TextView submitView = findView(contentView, "tv_registerSubmit");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                String passwordAgain = passwordAgainEdit.getText().toString();
                // The checks run in order and stop at the first failure, so only one tip shows.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "input_password_empty_tip"));
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "input_password_length_tip"));
                } else if (TextUtils.isEmpty(passwordAgain)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "screen_register_password_again_hint"));
                } else if (!password.equals(passwordAgain)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "screen_register_password_not_same"));
                } else {
                    // Both entries are equal here, but both are sent.
                    register(password, passwordAgain);
                }
            }
        });
    }

    private void register(final String password, String passwordAgain) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("password_again", passwordAgain);
        Observable<BaseModel<UserInfo>> observable = presenter.getApiService(activity).register(params);
        presenter.addDisposable(observable, new BaseObserver<UserInfo>(this) {
            @Override
            public void onSuccess(UserInfo user) {
                // RegisterResultViewDialog logs in with this user's name and password.
                if (user != null) {
                    // A null user is passed on as null, without a password.
                    user.setPassword(password);
                }
                // The success text names the account from the arguments, not from the returned
                // user.
                String content = activity.getString(ResUtil.getStringId(activity, "screen_register_success_content"), username);
                RegisterResultViewDialog
                        .newInstance(content, getStringByName("screen_register_enter_game"), user)
                        .show(activity.getSupportFragmentManager(), "RegisterResultViewDialog");
                // The result dialog is shown before this one is dismissed, so a dialog remains on
                // the login screen.
                DialogManager.getInstance().dismiss(RegisterDialog.this);
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(activity, message);
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // A tap outside does not close this dialog.
        return buildDialogParams("dp_310", "dp_300").setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {
    }
}
