/*
 * Shows one of two screens chosen by the type passed to newInstance: a menu of ways to find a
 * forgotten account, or a reset/change password form whose views are wired by PasswordPresenter.
 * newInstance stores the type and a mobile number in the fragment arguments. onAttach reads the
 * type back and picks the dialog size, and createContentView then picks the layout and calls
 * setupTitleBar. setupTitleBar either binds the find-account entries or hands the view to the
 * presenter. When the presenter reports back through onUserResult, the stored password of the
 * matching local user is blanked, a reset result is posted on RxBus, and the dialog is dismissed.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.account.PasswordPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;

/**
 * 用户忘记账户，选择找回账户的方式的界面
 *
 */
public class FindAccountWayAndResetPwdDialog extends BaseDialogView implements LoginView {

    public static final int TYPE_FIND_ACCOUNT_WAY = 1;
    public static final int TYPE_RESET_PASSWORD = 2;
    public static final int TYPE_CHANGE_PASSWORD = 3;

    /**
     * Defaults to the find-account menu when the dialog is built without arguments.
     */
    private int showType = TYPE_FIND_ACCOUNT_WAY;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public static FindAccountWayAndResetPwdDialog newInstance(int dialogShowType, String mobile) {
        FindAccountWayAndResetPwdDialog dialog = new FindAccountWayAndResetPwdDialog();
        Bundle data = new Bundle();
        data.putInt("dialogShowType", dialogShowType);
        data.putString("mobile", mobile);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the bundle lacks the key, getInt returns 0, which matches none of the branches
            // below, so dialogParams is left as it was.
            showType = arguments.getInt("dialogShowType");
        }
        // Reset and change share the same size names; only the find-account menu uses "dp_300" for
        // its second size name.
        if (showType == TYPE_RESET_PASSWORD) {
            dialogParams = buildDialogParams("dp_310", "dp_269");
        } else if (showType == TYPE_FIND_ACCOUNT_WAY) {
            dialogParams = buildDialogParams("dp_310", "dp_300");
        } else if (showType == TYPE_CHANGE_PASSWORD) {
            dialogParams = buildDialogParams("dp_310", "dp_269");
        }
    }

    @Override
    public void initData() {
    }

    private void setupTitleBar(View contentView) {
        TitleBarLayout titleBar = initTitleBar(contentView, getStringByName("com_name"), this);
        if (showType == TYPE_FIND_ACCOUNT_WAY) {
            titleBar.setTitle(getStringByName("forget_account"));
            titleBar.setTitleColor(getColorByName("color_249dec"));
            // Only the find-account menu binds its own click handlers; the password screens leave
            // all view wiring to the presenter.
            bindFindAccountEntries(contentView);
        } else if (showType == TYPE_RESET_PASSWORD || showType == TYPE_CHANGE_PASSWORD) {
            titleBar.setTitle(getStringByName("reset_password_reset_title"));
            titleBar.setTitleColor(getColorByName("color_249dec"));
            Bundle arguments = getArguments();
            // Falls back to an empty string when there are no arguments; newInstance always stores
            // the "mobile" key, even when it is given an empty string.
            String mobile = "";
            if (arguments != null) {
                mobile = arguments.getString("mobile");
            }
            ((PasswordPresenter) presenter).setupViews(contentView, showType, mobile);
        }
    }

    private void bindFindAccountEntries(View contentView) {
        TextView findAccountByPhoneTv =
                (TextView) contentView.findViewById(ResUtil.getId(activity, "tv_find_accountByPhone"));
        findAccountByPhoneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each entry opens the next dialog first and only then dismisses this one.
                FindAccountByPhoneNumberDialog.newInstance()
                        .show(activity.getSupportFragmentManager(), "FindAccountByPhoneNumberDialog");
                DialogManager.getInstance().dismiss(FindAccountWayAndResetPwdDialog.this);
            }
        });

        TextView findAccountByRechargeInfoTv =
                (TextView) contentView.findViewById(ResUtil.getId(activity, "tv_find_accountByRechargeInfo"));
        findAccountByRechargeInfoTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindAccountByRechargeRecordDialog.newInstance()
                        .show(activity.getSupportFragmentManager(), "FindAccountByRechargeRecordDialog");
                DialogManager.getInstance().dismiss(FindAccountWayAndResetPwdDialog.this);
            }
        });

        TextView backToLoginTv =
                (TextView) contentView.findViewById(ResUtil.getId(activity, "tv_find_accountBackToLogin"));
        backToLoginTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogManager.getInstance().dismiss(FindAccountWayAndResetPwdDialog.this);
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String layoutName = "jalvaza_lewan_sdk_dialog_find_account_way";
        // Starts from the find-account layout, so an unknown type still inflates that layout, but
        // setupTitleBar then binds nothing for it.
        if (showType == TYPE_FIND_ACCOUNT_WAY) {
            layoutName = "jalvaza_lewan_sdk_dialog_find_account_way";
        } else if (showType == TYPE_RESET_PASSWORD || showType == TYPE_CHANGE_PASSWORD) {
            layoutName = "jalvaza_lewan_sdk_dialog_forget_password_reset";
        }
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", layoutName), null);
        // Must run after showType is set in onAttach, since both the layout and the title bar
        // wiring depend on it.
        setupTitleBar(contentView);

        return contentView;
    }

    /**
     * 每个子类创建自己的Presenter
     */
    protected PasswordPresenter newPresenter() {
        return new PasswordPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return buildDialogParams("dp_310", "dp_300");
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void onUserResult(UserInfo result, int type) {
        if (TYPE_RESET_PASSWORD == type) {
            if (result != null) {
                // Looks up the local record by the uid of the returned user and blanks the saved
                // password on the first match only, so a stale password is no longer offered at
                // login.
                List<UserInfo> oldUsers = UserStore.findByAccount(result.getUid());
                if (oldUsers != null && oldUsers.size() > 0) {
                    UserInfo oldUser = oldUsers.get(0);
                    oldUser.setPassword("");
                    UserStore.saveUser(oldUser);
                }

                // LoginDialog subscribes to UserInfo on RxBus and fills its account field with
                // this user's username.
                RxBus.getInstance().post(result);
            }
        } else if (TYPE_CHANGE_PASSWORD == type) {
            // The uid comes from the "key_user_uid" preference that LoginDialog writes after a
            // successful login.
            List<UserInfo> oldUsers = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
            if (oldUsers != null && oldUsers.size() > 0) {
                UserInfo oldUser = oldUsers.get(0);
                oldUser.setPassword("");
                UserStore.saveUser(oldUser);
            }
        }
        // Reached for every type, including unknown ones and a null reset result, so the dialog
        // always closes once a result arrives.
        DialogManager.getInstance().dismiss(FindAccountWayAndResetPwdDialog.this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Calls dispose on the shared RxBus instance that LoginDialog also subscribes through.
        RxBus.getInstance().dispose();
    }
}
