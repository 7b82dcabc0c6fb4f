/*
 * Runs the login form. initViews pre-fills the form from the first stored user, binds the input,
 * picker and button listeners, and subscribes to three RxBus event types posted by the
 * account-recovery dialogs. The login button validates the input and calls
 * UserCenterPresenter.login. The presenter answers through onResult with one of the TYPE_ codes. A
 * successful login stores the token and uid, saves the user (with the password only if "save
 * password" is ticked), notifies the SDK login listener, and then either opens a forced
 * authentication dialog or finishes the host activity.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.account.UserCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.usercenter.SettingDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.AccountPopupHelper;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.CustomPopupWindow;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.functions.Consumer;

import java.util.List;

/**

  用户登录的界面
 */
public class LoginDialog extends BaseDialogView implements BaseView {

    /**
     * Result codes that the presenter passes to onResult; any other code falls to the default
     * branch.
     */
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_LOGIN_ERROR = 1;
    public static final int TYPE_REGISTER = 2;

    private TextView loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox savePwdBox;
    /**
     * Password typed at the last login tap, kept until onResult so it can be saved only once the
     * login succeeds and only if the save box is ticked.
     */
    private String pendingPassword;

    /**
     * Tracks which arrow icon is showing, so the up icon is set once per opened popup and reset
     * when the popup closes.
     */
    private boolean arrowUp;
    /**
     * Guards the quick-register action so loadUserInfo runs once until onResult clears the flag,
     * either through TYPE_REGISTER or the default branch.
     */
    private boolean registerClicked;

    @Override
    protected BasePresenter createPresenter() {
        return createLoginPresenter();
    }

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    private void bindForgetPwdLink(TextView forgetPwdView) {
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ForgetAccountPwdDialog.newInstance().show(activity.getSupportFragmentManager(), "ForgetAccountPwdDialogContainer");
            }
        });
    }

    private void setupTitleBar(View contentView) {

        TitleBarLayout titleBar = initTitleBar(contentView, "", this);

        titleBar.setLeftImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_login_top"));
        titleBar.setLeftImageIconSize(110);
        titleBar.setRightText(getStringByName("register_phone_register_quick"));
        titleBar.setRightTextClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Repeated taps while a request is pending are ignored.
                if (!registerClicked) {
                    ((UserCenterPresenter) presenter).loadUserInfo();
                    registerClicked = true;
                }
            }
        });

    }

    private void bindPasswordEye(final CheckBox passwordEye) {

        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor is moved to the end of any existing text after each input type
                // change, in both branches.
                if (isChecked) {
                    passwordEye.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "jalvaza_lewan_sdk_eye_open_selector"));
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String temp = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(temp)) {
                        passwordInput.setSelection(temp.length());
                    }

                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String temp = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(temp)) {
                        passwordInput.setSelection(temp.length());
                    }
                }
            }
        });
    }

    private void bindAccountPicker(final ImageView arrowView, final EditText accountView, final EditText passwordView,
                                         final View anchorView, final int popupWidth) {

        anchorView.setOnClickListener(new View.OnClickListener() {
            private CustomPopupWindow popup;

            public void onClick(View v) {
                // A new popup is built on every tap and kept in this listener's field so the
                // selection callback below can dismiss it.
                popup = AccountPopupHelper.createAccountPopup(getActivity(), popupWidth,
                        new AccountPopupHelper.OnAccountSelectListener() {
                            @Override
                            public void onAccountSelected(UserInfo userInfo) {
                                popup.dismiss();
                                String account;
                                // Shows the mobile number when there is one, otherwise the
                                // username, matching the pre-fill in initViews.
                                if (!TextUtils.isEmpty(userInfo.getMobile())) {
                                    account = userInfo.getMobile();
                                } else {
                                    account = userInfo.getUsername();
                                }
                                String password = userInfo.getPassword();
                                // The account is set before the password because the account
                                // watcher clears the password field on every change; the password
                                // filled next survives.
                                accountView.setText(account);
                                // The save box mirrors whether a password was stored for this
                                // account: ticked with a password, cleared and unticked without
                                // one.
                                if (!TextUtils.isEmpty(password)) {
                                    passwordView.setText(password);
                                    savePwdBox.setChecked(true);
                                } else {
                                    passwordView.setText("");
                                    savePwdBox.setChecked(false);
                                }

                            }
                        });
                popup.showView(anchorView, -35, 0);

                if (!arrowUp) {
                    arrowView.setImageResource(ResUtil.getDrawableId(activity,"jalvaza_lewan_sdk_arrow_up_normal"));
                    arrowUp = true;
                }

                // Restores the down arrow however the popup closes, whether by a selection or by
                // an outside tap.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        arrowView.setImageResource(ResUtil.getDrawableId(activity,"jalvaza_lewan_sdk_arrow_down_press"));
                        arrowUp = false;
                    }
                });
            }
        });
    }

    private void bindLoginButton(final EditText passwordField) {
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                String password = passwordField.getText().toString();
                // Checks run in order (empty account, empty password, length), and only the first
                // failure is shown.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "input_account_empty_tip"));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "input_password_empty_tip"));
                    return;
                }

                // Accepts 6 to 20 characters inclusive, so 5 is rejected and both 6 and 20 pass.
                if (password.length() < 6 || password.length() > 20) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "input_password_length_tip"));
                    return;
                }

                ((UserCenterPresenter) presenter).login(account, password);

                pendingPassword = password;
                // The button stays disabled until onResult re-enables it for TYPE_LOGIN or
                // TYPE_LOGIN_ERROR, which blocks duplicate submissions; the default branch does
                // not re-enable it.
                loginButton.setEnabled(false);
                loginButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape_unclick"));

            }
        });
    }

    private void initViews(View contentView) {
        View accountLayout = contentView.findViewById(ResUtil.getIdentifier(activity, "id", "rl_account_layout"));
        accountInput = contentView.findViewById(ResUtil.getIdentifier(activity, "id", "et_account"));
        passwordInput = contentView.findViewById(ResUtil.getIdentifier(getActivity(), "id", "et_password"));
        loginButton = contentView.findViewById(ResUtil.getIdentifier(getActivity(), "id", "tv_login"));
        ImageView arrowView = contentView.findViewById(ResUtil.getIdentifier(getActivity(), "id", "iv_select_account"));
        final CheckBox passwordEyeBox = contentView.findViewById(ResUtil.getIdentifier(getActivity(), "id", "cb_passowrd"));
        savePwdBox = contentView.findViewById(ResUtil.getIdentifier(getActivity(), "id", "cb_savePwd"));

        // Pre-fills from the first user returned by UserStore.findAllUsers. This runs before the
        // text watchers are added, so setting the text here does not clear anything.
        List<UserInfo> oldUsers = UserStore.findAllUsers();
        if (oldUsers != null && oldUsers.size() > 0) {
            UserInfo currUserInfo = oldUsers.get(0);
            String account = "";
            if (!TextUtils.isEmpty(currUserInfo.getMobile())) {
                account = currUserInfo.getMobile();
            } else {
                account = currUserInfo.getUsername();
            }
            accountInput.setText(account);

            if (!TextUtils.isEmpty(currUserInfo.getPassword())) {
                // The eye toggle stays disabled while a stored password is shown; the password
                // watcher below re-enables it once the field is emptied.
                passwordEyeBox.setEnabled(false);
                passwordInput.setText(currUserInfo.getPassword());
                savePwdBox.setChecked(true);
            } else {
                savePwdBox.setChecked(false);
            }
        }


        TextView forgetPwdView = contentView.findViewById(
                ResUtil.getIdentifier(getActivity(), "id", "tv_forget_accountPwd"));
        // The eye box is passed in, because initViews keeps it as a local rather than a field.
        bindLoginButton(passwordInput);
        bindPasswordEye(passwordEyeBox);
        setupTitleBar(contentView);

        bindForgetPwdLink(forgetPwdView);

        accountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //账户号有改变的时候，清空密码
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the account clears the password, whether typed, picked from the
                // popup or set by an RxBus event, so a password never stays paired with another
                // account.
                passwordInput.setText("");
            }

            public void afterTextChanged(Editable s) {
            }
        });


        //参照账号输入框的宽度来设置下拉列表
        accountLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first layout pass so the picker is bound once, using the
                // measured width; before layout getWidth would return 0.
                accountLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = accountLayout.getWidth();
                bindAccountPicker(arrowView, accountInput, passwordInput, accountLayout, width);
            }
        });

        RxBus.getInstance().subscribe(activity, FindAccountResult.class, new Consumer<FindAccountResult>() {
            public void accept(final FindAccountResult o) throws Exception {
                if (null != o) {
                    // The view updates are posted to the UI thread because they change the views.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Clears the password, then fills the recovered uid into the account
                            // field; the account watcher would clear the password again anyway.
                            passwordInput.setText("");
                            //当获取回账号的时候，自动填充账号
                            accountInput.setText(o.getUid());
                        }
                    });

                }
            }
        });

        // Receives the UserInfo that FindAccountWayAndResetPwdDialog posts after a password reset.
        RxBus.getInstance().subscribe(activity, UserInfo.class, new Consumer<UserInfo>() {
            public void accept(final UserInfo o) throws Exception {
                if (null != o) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            //当获取回密码后，自动填充账号
                            accountInput.setText(o.getUsername());
                        }
                    });
                }
            }
        });

        // Any non-null Integer event empties both fields; its value is not used.
        RxBus.getInstance().subscribe(activity, Integer.class, new Consumer<Integer>() {
            public void accept(Integer o) throws Exception {
                if (null != o) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            //清空密码和账号输入框
                            passwordInput.setText("");
                            accountInput.setText("");
                        }
                    });
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only an empty field re-enables the eye toggle; typing new text leaves its state
                // unchanged.
                if (TextUtils.isEmpty(s)) {
                    passwordEyeBox.setEnabled(true);
                }
            }
        });
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Calls dispose on the shared RxBus instance through which the subscriptions above were
        // made.
        RxBus.getInstance().dispose();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_login"), null);
        // Views are bound right after inflation, before the view is returned.
        initViews(contentView);
        return contentView;
    }

    /**
     * 每个子类创建自己的Presenter
     */
    protected UserCenterPresenter createLoginPresenter() {
        return new UserCenterPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Passes false to setmCanceledOnTouchOutside in addition to the size names.
        return buildDialogParams("dp_310",
                "dp_300").setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResult(int code, Object data) {
        switch (code) {
            case LoginDialog.TYPE_REGISTER:
                // Dismisses every open dialog before opening registration, with the username taken
                // from the loaded user.
                DialogManager.getInstance().dismissAll();
                registerClicked = false;
                UserInfo currentUser = (UserInfo) data;
                RegisterDialog
                        .newInstance(currentUser.getUsername())
                        .show(activity.getSupportFragmentManager(), "RegisterDialogContainer");
                break;
            case LoginDialog.TYPE_LOGIN:
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
                // The data may be null; the steps after the null check (push setting, dismiss,
                // finish or authentication) still run in that case.
                UserInfo loggedInUser = (UserInfo) data;//可能为空

                if (null != loggedInUser) {
                    SpUtil.putString(activity, "key_token", loggedInUser.getToken());
                    // This uid preference is read by FindAccountWayAndResetPwdDialog when a
                    // password change finishes.
                    SpUtil.putString(activity, "key_user_uid", loggedInUser.getUid());
                    LewanSDK.getInstance().setmUid(loggedInUser.getUid());

                    // Stores pendingPassword only when the save box is ticked at the moment the
                    // result arrives; otherwise an empty password is saved.
                    String pwd = savePwdBox.isChecked() ? pendingPassword : "";
                    loggedInUser.setPassword(pwd);
                    loggedInUser.setLastLoginTime(System.currentTimeMillis());
                    loggedInUser.setLastLoginGameName(LewanSDK.getInstance().getmInitialInfo().getName());

                    UserStore.saveUser(loggedInUser);

                    LewanSDK.getInstance().showSpiritMenu(activity);

                    LewanSDK.getInstance().getmLoginCallListener().onSuccess(loggedInUser.getUid(), loggedInUser.getToken());

                }

                SettingDialog.setMsgPushEnabled(activity, true);

                DialogManager.getInstance().dismiss(LoginDialog.this);

                InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
                // For example, is_popup 1 and has_authentication 0 open the forced authentication
                // dialog; any other values, missing initial info, or a null user finish the
                // activity instead.
                if (initialInfo != null && 1 == initialInfo.getIs_popup() && loggedInUser != null
                        && 0 == loggedInUser.getHas_authentication()) {
                    UserAuthenticationDialog
                            .newInstance(loggedInUser, UserAuthenticationDialog.TYPE_AUTH_FORCE)
                            .show(activity.getSupportFragmentManager(), "UserAuthenticationDialog");

                } else {
                    activity.finish();
                }
                break;
            case LoginDialog.TYPE_LOGIN_ERROR:
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape"));
                // The data for this code is cast to a String failure message and passed to the
                // listener without a null check on the listener.
                String failMsg = (String) data;
                LewanSDK.getInstance().getmLoginCallListener().onFail(failMsg);
                break;
            default:
                registerClicked = false;
                // Unlike the error branch, this one checks the listener for null before forwarding
                // the message.
                if (LewanSDK.getInstance().getmLoginCallListener() != null) {
                    String msg = (String) data;
                    LewanSDK.getInstance().getmLoginCallListener().onFail(msg);
                }
                break;
        }
    }
}
