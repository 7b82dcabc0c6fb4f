/*
 * Drives a dialog that either resets a forgotten password or changes the current one, chosen by
 * the type passed to setupViews. setupViews finds the two password fields, their visibility
 * checkboxes, the account label and the submit button by resource name, fills in the label and
 * hints for a change, then attaches the checkbox toggles and the submit handler. On submit the
 * handler validates the fields, builds a parameter map for the reset or change endpoint and runs
 * the request through addDisposable. A successful response is reported to the LoginView together
 * with the type.
 */
package com.jalvaza.sdk.mvp.presenter.account;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.login.FindAccountWayAndResetPwdDialog;
import com.jalvaza.sdk.mvp.view.login.LoginView;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasswordPresenter extends BasePresenter<LoginView> {
    public PasswordPresenter(FragmentActivity context, LoginView view) {
        super(context, view);
    }

    /**
     * The edits, checkboxes and submit button are used without a null check, so rootView must
     * contain views with all of these resource names.
     */
    public void setupViews(View rootView, final int type, final String mobile) {


        final EditText firstEdit = rootView.findViewById(ResUtil.getId(mContext, "et_passwordNewEdit"));
        final EditText secondEdit = rootView.findViewById(ResUtil.getId(mContext, "et_passwordNewEditAgain"));

        CheckBox firstCheck = rootView.findViewById(ResUtil.getId(mContext, "cb_passwordNewEdit"));
        CheckBox secondCheck = rootView.findViewById(ResUtil.getId(mContext, "cb_newEditAgain"));

        TextView accountNameTv = rootView.findViewById(ResUtil.getId(mContext, "tv_resetAccountName"));
        TextView submitTv = rootView.findViewById(ResUtil.getId(mContext, "tv_resetSubmit"));

        // For a password change the label shows the username of the first stored user matching the
        // saved uid; with no match it keeps its layout text, and the hints are replaced either
        // way.
        if (FindAccountWayAndResetPwdDialog.TYPE_CHANGE_PASSWORD == type) {
            List<UserInfo> users = UserStore.findByAccount(SpUtil.getString(mContext, "key_user_uid"));
            if (users != null && users.size() > 0) {
                String userName = users.get(0).getUsername();
                String accountStr = mContext.getString(ResUtil.getIdentifier(mContext, "string", "recharge_account_name_tip"), userName);
                accountNameTv.setText(accountStr);
            }
            firstEdit.setHint(mContext.getString(ResUtil.getIdentifier(mContext, "string", "change_pwd_hint1")));
            secondEdit.setHint(mContext.getString(ResUtil.getIdentifier(mContext, "string", "change_pwd_hint2")));
        }

        bindPasswordToggle(firstCheck, firstEdit);
        bindPasswordToggle(secondCheck, secondEdit);


        bindSubmitClick(submitTv, type, firstEdit, secondEdit, mobile);

    }

    /**
     * type selects the endpoint: TYPE_RESET_PASSWORD goes to resetPassword and any other value to
     * changePassword; mobile is only used for a reset.
     */
    private void bindSubmitClick(TextView submitTv, final int type, final EditText firstEdit, final EditText secondEdit, final String mobile) {

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstPassword;
                String secondPassword;
                Map<String, String> map;
                Observable<BaseModel<UserInfo>> baseModelObservable = null;
                if (FindAccountWayAndResetPwdDialog.TYPE_RESET_PASSWORD == type) {
                    firstPassword = firstEdit.getText().toString();
                    secondPassword = secondEdit.getText().toString();
                    // The checks run in order and stop at the first failure, so only one missing
                    // item is reported: first field, then second field, then mobile.
                    if (TextUtils.isEmpty(firstPassword)) {
                        ToastUtil.showToast(mContext, ResUtil.getIdentifier(mContext, "string", "change_pwd_hint2"));
                        return;
                    } else if (TextUtils.isEmpty(secondPassword)) {
                        ToastUtil.showToast(mContext, ResUtil.getIdentifier(mContext, "string", "change_pwd_hint3"));
                        return;
                    } else if (TextUtils.isEmpty(mobile)) {
                        ToastUtil.showToast(mContext, "is empty mobile");
                        return;
                    }

                    // The two entries are not compared here; both are sent as typed.
                    map = new HashMap<>();
                    map.put("new_passwd", firstPassword);
                    map.put("new_passwd_again", secondPassword);
                    map.put("mobile", mobile);

                    baseModelObservable = getApiService(mContext).resetPassword(map);
                } else {
                    // For a change the first field is read as the old password and the second as
                    // the new one.
                    firstPassword = firstEdit.getText().toString();
                    secondPassword = secondEdit.getText().toString();
                    if (TextUtils.isEmpty(firstPassword)) {
                        ToastUtil.showToast(mContext, ResUtil.getIdentifier(mContext, "string", "edit_input_old_password_empty_tip"));
                        return;
                    } else if (TextUtils.isEmpty(secondPassword)) {
                        ToastUtil.showToast(mContext, ResUtil.getIdentifier(mContext, "string", "edit_input_new_password_empty_tip"));
                        return;
                    }

                    // The mobile sent comes from the first stored user for the saved uid, not from
                    // the mobile argument; a null or empty lookup both stop with the same toast.
                    List<UserInfo> users = UserStore.findByAccount(SpUtil.getString(mContext, "key_user_uid"));
                    if (users == null) {
                        ToastUtil.showToast(mContext, "get user fail");
                        return;
                    }
                    if (users.size() == 0) {
                        ToastUtil.showToast(mContext, "get user fail");
                        return;
                    }

                    map = new HashMap<>();
                    map.put("old_password", firstPassword);
                    map.put("new_password", secondPassword);
                    map.put("mobile", users.get(0).getMobile());

                    baseModelObservable = getApiService(mContext).changePassword(map);
                }
                // Both branches assign the observable from the service call, so this only stops a
                // submit when that call itself returned null.
                if (baseModelObservable == null) {
                    ToastUtil.showToast(mContext, "error baseModelObservable");
                    return;
                }
                // Unlike getSmsCode, this observer is given the view when it is constructed.
                addDisposable(baseModelObservable, new BaseObserver(baseView) {
                    @Override
                    public void onSuccess(Object o) {
                        // The cast assumes the payload handed to onSuccess is a UserInfo.
                        handleSuccess((UserInfo) o);
                    }

                    // onUserResult receives the type so the view can tell a reset from a
                    // change.
                    public void handleSuccess(UserInfo userInfo) {
                        ToastUtil.showToast(mContext, ResUtil.getIdentifier(mContext, "string", "edit_password_edit_success"));
                        PasswordPresenter.this.baseView.onUserResult(userInfo, type);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The error message is shown as received; the view is not notified of
                        // failures.
                        ToastUtil.showToast(mContext, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Ticking the box shows the text and unticking hides it again, per the comment below.
     */
    private void bindPasswordToggle(CheckBox checkBox, final EditText editText) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // variation without the text class: the password is shown
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // Puts the cursor after the last character once the input type changes;
                        // skipped for empty text, where there is nothing to move past.
                        editText.setSelection(text.length());
                    }
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        editText.setSelection(text.length());
                    }
                }
            }
        });
    }
}
