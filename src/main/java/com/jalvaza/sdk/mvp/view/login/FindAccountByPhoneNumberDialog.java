/*
 * Asks for a phone number, sends it to the find-account-by-mobile API, and on success opens
 * FindAccountSuccessDialog with the returned result while dismissing itself through DialogManager.
 * Empty input and request errors are shown as toasts, and the dialog then stays open for another
 * try. All wiring happens in createContentView through setupViews, so onLazyLoad has nothing to
 * do.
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
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FindAccountByPhoneNumberDialog extends BaseDialogView<BasePresenter> {

    /**
     * Needs no arguments; everything the dialog uses is typed in by the user.
     */
    public static FindAccountByPhoneNumberDialog newInstance() {
        return new FindAccountByPhoneNumberDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_find_account_phone_number"), null);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        // The title text comes from the "forget_account" string resource.
        initTitleBar(rootView, getStringByName("forget_account"), this);
        final EditText accountNumberEdit = rootView.findViewById(ResUtil.getId(activity, "et_find_accountNumberEdit"));
        TextView submitNumberContent = rootView.findViewById(ResUtil.getId(activity, "tv_find_accountNumberSubmit"));

        submitNumberContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so it reflects whatever is in the field when
                // submit is pressed.
                String accountNumber = accountNumberEdit.getText().toString();
                // Only a truly empty field is rejected; spaces or other text are sent as typed.
                if (TextUtils.isEmpty(accountNumber)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResUtil.getIdentifier(activity, "string", "input_phone_empty_tip"));
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", accountNumber);

                    Observable<BaseModel<FindAccountResult>> observable = presenter.getApiService(activity).findAccountByMobile(params);

                    // BaseObserver is used as a raw type, so onSuccess receives an Object and
                    // casts it to FindAccountResult, which assumes this endpoint's payload has
                    // that type.
                    presenter.addDisposable(observable, new BaseObserver(FindAccountByPhoneNumberDialog.this) {
                        @Override
                        public void onSuccess(Object t) {
                            showSuccessDialog((FindAccountResult) t);

                        }

                        // The success dialog is shown on the activity's fragment manager before
                        // this dialog is dismissed.
                        public void showSuccessDialog(FindAccountResult result) {
                            FindAccountSuccessDialog dialog = FindAccountSuccessDialog.newInstance(result);
                            dialog.show(activity.getSupportFragmentManager(), FindAccountSuccessDialog.class.getSimpleName());
                            DialogManager.getInstance().dismiss(FindAccountByPhoneNumberDialog.this);
                        }

                        @Override
                        public void onError(String e) {
                            // Errors leave this dialog open with the typed number kept.
                            ToastUtil.showToast(activity, e);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built with the activity and this view, which the presenter needs to make the request.
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Width and height come from the "dp_310" and "dp_223" dimension resource names.
        return buildDialogParams("dp_310", "dp_223");
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }
}
