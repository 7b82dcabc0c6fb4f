/*
 * Collects the pay channel, recharge time, order number and amount of a past recharge and sends
 * them to the find-account-by-recharge-record API. On success it opens FindAccountSuccessDialog
 * and dismisses itself. The channel and time come from picker dialogs whose listeners write back
 * into the TextViews and payChannelIndex; submit reads those at click time. It checks the fields
 * in a fixed order and shows a toast for the first one that fails. A help link opens a fixed
 * instructions page in a WebDialog.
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
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.pay.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.pay.operate.PayChannelSelectDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.timepicker.DatePickerDialog;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FindAccountByRechargeRecordDialog extends BaseDialogView<BasePresenter> {
    /**
     * Its shown text doubles as the "not chosen" marker: submit compares it with the
     * "recharge_type_select" string.
     */
    private TextView rechargeTypeView;
    private EditText orderNumberEdit;
    private EditText amountEdit;
    /**
     * Checked on submit against the same "recharge_type_select" placeholder string, and its text
     * is sent as recharge_time.
     */
    private TextView dateTimeView;
    /**
     * Starts at -1, meaning nothing has been picked; it is then set from the picked
     * PayWayInfo.ownIndex and mapped to pay_type on submit.
     */
    private int payChannelIndex = -1;

    public static FindAccountByRechargeRecordDialog newInstance() {
        return new FindAccountByRechargeRecordDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_find_account_recharge_info"), null);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        initTitleBar(rootView, getStringByName("forget_account"), this);
        TextView submitView = rootView.findViewById(ResUtil.getId(activity, "tv_find_accountRechargeSubmit"));
        TextView helpView = rootView.findViewById(ResUtil.getId(activity, "tv_find_accountRechargeHow"));
        // The fields must be assigned before the picker and submit setup below, because
        // setupPayChannelPicker and setupDatePicker attach listeners to these views at once.
        rechargeTypeView = rootView.findViewById(ResUtil.getId(activity, "tv_find_accountRechargeType"));
        orderNumberEdit = rootView.findViewById(ResUtil.getId(activity, "et_find_accountRechargeOrderNumber"));
        amountEdit = rootView.findViewById(ResUtil.getId(activity, "et_find_accountRechargeAmount"));
        dateTimeView = rootView.findViewById(ResUtil.getId(activity, "tv_find_accountRechargeDateTime"));

        setupPayChannelPicker();
        setupDatePicker();

        bindHelpLink(helpView);

        bindSubmit(submitView);
    }

    private void bindHelpLink(final TextView helpView) {
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web dialog is titled with the help link's own text.
                WebDialog webDialog = WebDialog.newInstance(helpView.getText().toString(), "https://user.vendor.example/nativeapp/page/rechargerecord", WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName());
                webDialog.show(activity.getSupportFragmentManager(), WebDialog.class.getSimpleName());
            }
        });
    }

    private void bindSubmit(TextView submitView) {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four values are read when submit is clicked, not when they change.
                String rechargeType = rechargeTypeView.getText().toString();
                String dateTime = dateTimeView.getText().toString();
                String orderNumber = orderNumberEdit.getText().toString();
                String amount = amountEdit.getText().toString();
                // The checks run in order, so only the first problem is reported. For example,
                // with a channel picked but no time set, only the time tip is shown and no request
                // is sent.
                if (getStringByName("recharge_type_select").equals(rechargeType)) {
                    ToastUtil.showToast(activity, getStringByName("recharge_type_name_tips"));
                } else if (getStringByName("recharge_type_select").equals(dateTime)) {
                    ToastUtil.showToast(activity, getStringByName("find_account_select_time_tips"));
                } else if (TextUtils.isEmpty(orderNumber)) {
                    ToastUtil.showToast(activity, getStringByName("recharge_order_number_tips"));
                } else if (TextUtils.isEmpty(amount)) {
                    ToastUtil.showToast(activity, getStringByName("find_account_recharge_amount_tips"));
                } else {
                    Map<String, String> params = new HashMap<>();
                    String payType = "";
                    // Maps the picker's ownIndex to the server's pay_type code. Any other index
                    // sends an empty pay_type.
                    switch (payChannelIndex) {
                        case PayCenterPresenter.PAY_CHANNEL_ALIPAY:
                            payType = "11";
                            break;
                        case PayCenterPresenter.PAY_CHANNEL_WECHAT:
                            payType = "39";
                            break;
                        case PayCenterPresenter.PAY_CHANNEL_LECOIN:
                            payType = "36";
                            break;
                        default:
                            break;
                    }

                    // The time is sent exactly as the picker wrote it into dateTimeView, and the
                    // order number and amount as typed, with no format check.
                    params.put("pay_type", payType);
                    params.put("recharge_time", dateTime);
                    params.put("order_id", orderNumber);
                    params.put("amount", amount);


                    Observable<BaseModel<FindAccountResult>> observable = presenter.getApiService(activity).findAccountByRechargeRecord(params);
                    // The raw BaseObserver delivers an Object, which is cast to FindAccountResult.
                    presenter.addDisposable(observable, new BaseObserver(FindAccountByRechargeRecordDialog.this) {
                        @Override
                        public void onSuccess(Object t) {
                            showSuccessDialog((FindAccountResult) t);
                        }

                        public void showSuccessDialog(FindAccountResult result) {
                            FindAccountSuccessDialog dialog = FindAccountSuccessDialog.newInstance(result);
                            dialog.show(activity.getSupportFragmentManager(), FindAccountSuccessDialog.class.getSimpleName());
                            // This dialog is dismissed only after the success dialog has been
                            // shown.
                            DialogManager.getInstance().dismiss(FindAccountByRechargeRecordDialog.this);
                        }

                        @Override
                        public void onError(String e) {
                            // On error the dialog stays open with every entered value kept.
                            ToastUtil.showToast(activity, e);
                        }
                    });
                }
            }
        });
    }

    private void setupDatePicker() {
        dateTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's range runs from a fixed start to the current time, formatted as
                // "yyyy-MM-dd HH:mm".
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance("2018-01-01 00:00",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                datePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String selectedTime) {
                        dateTimeView.setText(selectedTime);
                        // The colour change sets a picked time apart from the placeholder text.
                        dateTimeView.setTextColor(getColorByName("color_2e2e2e"));
                    }
                });
                datePickerDialog.show(activity.getSupportFragmentManager(), "DatePickerDialog");
            }
        });
    }

    private void setupPayChannelPicker() {
        rechargeTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayChannelSelectDialog payChannelSelectDialog = PayChannelSelectDialog.newInstance(1,
                        null);

                // The current payChannelIndex is handed to the picker together with the listener.
                payChannelSelectDialog.setOnPayWaySelectedListener(payChannelIndex, new PayChannelSelectDialog.OnPayWaySelectedListener() {
                    @Override
                    public void onPayWaySelected(PayWayInfo payWayInfo) {
                        // A null selection keeps the previous text and index and only shows a
                        // toast.
                        if (null != payWayInfo) {
                            rechargeTypeView.setText(payWayInfo.name);
                            payChannelIndex = payWayInfo.ownIndex;
                            rechargeTypeView.setTextColor(getColorByName("color_2e2e2e"));
                        } else {
                            ToastUtil.showToast(activity, "选取支付方式失败");
                        }
                    }
                });
                payChannelSelectDialog.show(activity.getSupportFragmentManager(), "PayChannelSelectDialogContainer");
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Taps outside the dialog do not close it, so the entered values are not lost by accident.
        return buildDialogParams("dp_310", "dp_325").setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }
}
