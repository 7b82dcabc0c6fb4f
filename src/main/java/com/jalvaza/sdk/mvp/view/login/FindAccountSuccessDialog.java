/*
 * Shows the uid and last visit time from a FindAccountResult passed in the fragment arguments. Its
 * back-to-login button dismisses the dialog through DialogManager and then posts the same result
 * object on RxBus. If the arguments or the result are missing, the text views keep their layout
 * contents and nothing is posted, but the button still closes the dialog.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class FindAccountSuccessDialog extends BaseDialogView {
    /**
     * The result is stored as a Parcelable under "findAccountResult", the key that setupViews
     * reads back.
     */
    public static FindAccountSuccessDialog newInstance(FindAccountResult findAccountResult) {
        FindAccountSuccessDialog dialog = new FindAccountSuccessDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("findAccountResult", findAccountResult);
        dialog.setArguments(bundle);

        return dialog;
    }

    private void setupViews(View rootView) {
        initTitleBar(rootView, getStringByName("forget_account"), this);

        // The arguments are captured once as a final local so the click listener below can read
        // the same Bundle.
        final Bundle arguments = getArguments();
        if (null != arguments) {
            final FindAccountResult result = arguments.getParcelable("findAccountResult");
            if (null != result) {
                TextView accountNameView = findView(rootView, "find_successAccountName");
                TextView lastLoginTimeView = findView(rootView, "find_successLastLoginTime");
                accountNameView.setText(result.getUid());
                lastLoginTimeView.setText(result.getLast_visit());
            }
        }

        findView(rootView, "find_successBackToLogin").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the result is posted; the post happens whether or
                // not the dismiss has finished.
                DialogManager.getInstance().dismiss(FindAccountSuccessDialog.this);

                if (null != arguments) {
                    // The result is read again from the arguments at click time, and a null result
                    // means nothing is posted.
                    final FindAccountResult result = arguments.getParcelable("findAccountResult");
                    if (null != result) {
                        RxBus.getInstance().post(result);
                    }
                }
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_find_account_success"), null);
        setupViews(rootView);
        return rootView;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built with no arguments, since this dialog makes no requests.
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Width and height come from the "dp_310" and "dp_269" dimension resource names.
        return buildDialogParams("dp_310", "dp_269");
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }
}
