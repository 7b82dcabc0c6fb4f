/*
 * A factory packs the message, button label and optional pay bean into the fragment arguments, and
 * createContentView reads them back to fill the views. Whether the bean came through decides what
 * the button does. The dialog is dismissed through DialogManager before either action runs, so the
 * recharge dialog is shown on the activity's fragment manager after this one is gone.
 * createDialogParams fixes the width.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;

/**
 * Pay prompt: a message and one button. With a pay bean (LeCoin balance too low) the button opens
 * the LeCoin recharge for that order; without one it returns to the game by closing the host
 * activity.
 */
public class PayResultViewDialog extends BaseDialogView {

    /**
     * Arguments go in a Bundle rather than fields so they survive the fragment being recreated; a
     * null payBean is stored as null and read back as null.
     */
    public static PayResultViewDialog newInstance(String content, String buttonText, UserPayBean payBean) {
        PayResultViewDialog dialog = new PayResultViewDialog();
        Bundle args = new Bundle();
        args.putString("payResultContent", content);
        args.putString("payResultButtonText", buttonText);
        args.putParcelable("payResultPayBean", payBean);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_pay_result"), null);
        initTitleBar(view, getStringByName("dialog_titile_kindly_reminder"), this);
        TextView contentView = findView(view, "tv_pay_result_content");
        TextView button = findView(view, "tv_pay_result_button");
        Bundle args = getArguments();
        // Final so the click listener can capture it; with no arguments it is null and the button
        // takes the finish branch.
        final UserPayBean payBean = args != null ? (UserPayBean) args.getParcelable("payResultPayBean") : null;
        // Without arguments both views keep the text from the layout.
        if (args != null) {
            contentView.setText(args.getString("payResultContent"));
            button.setText(args.getString("payResultButtonText"));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss(PayResultViewDialog.this);
                if (payBean != null) {
                    // The recharge dialog gets the same bean, so its amount field can be prefilled
                    // from this order.
                    RechargeLecoinDialog.newInstance(payBean).show(activity.getSupportFragmentManager(), "RechargeLecoinDialog");
                } else {
                    activity.finish();
                }
            }
        });
        return view;
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setmExactWidth(getDimenByName("dp_310"));
    }
}
