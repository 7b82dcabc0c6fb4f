package com.jalvaza.sdk.mvp.view.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.cache.ImageOptionFactory;
import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.account.UserCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.login.FindAccountWayAndResetPwdDialog;
import com.jalvaza.sdk.mvp.view.message.MessageListDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.RechargeLecoinDialog;
import com.jalvaza.sdk.mvp.view.pay.record.PayRecordDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.TextStyleUtil;
import com.jalvaza.sdk.utils.TimeRender;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class UserCenterDialog extends BaseDialogView {
    private UserInfo userInfo;
    private TextView bindPhoneText;
    private InitialInfo initialInfo;
    //登录时间点击标记
    private boolean versionClicked;
    //未读消息数量
    private int unreadCount = 0;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static UserCenterDialog newInstance() {
        return new UserCenterDialog();
    }

    private void bindViews(View root) {
        ImageView ivHeaderPic = findView(root, "iv_personal_icon_recharge_personal_dialog");
        TextView tvPersonalName = findView(root, "tv_personal_name_recharge_personal_dialog");
        TextView tvPersonalUID = findView(root, "tv_personal_uid_recharge_personal_dialog");
        TextView tvPersonalLoginTime = findView(root, "tv_personal_login_time_recharge_personal_dialog");
        TextView tvCustomerNumber = findView(root, "tv_customer_number");
        initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (initialInfo != null) {
            tvCustomerNumber.setText("QQ:" + initialInfo.getService_qq());
        }

        View llRechargeRecord = findView(root, "ll_recharge_record_recharge_personal_dialog");
        llRechargeRecord.setTag(0);
        bindItemClick(llRechargeRecord);

        View llMessageCenter = findView(root, "ll_message_center_recharge_personal_dialog");
        llMessageCenter.setTag(2);
        bindItemClick(llMessageCenter);

        View llCustomer = findView(root, "ll_customer_recharge_personal_dialog");
        llCustomer.setTag(3);
        bindItemClick(llCustomer);

        View llBindingPhone = findView(root, "ll_binding_phone_recharge_personal_dialog");
        llBindingPhone.setTag(4);
        bindItemClick(llBindingPhone);

        View llEditPassword = findView(root, "ll_edit_password_recharge_personal_dialog");
        llEditPassword.setTag(5);
        bindItemClick(llEditPassword);


        View llHelp = findView(root, "ll_help_recharge_personal_dialog");
        llHelp.setTag(6);
        bindItemClick(llHelp);
        // 刷新未读消息
        refreshUnreadMessage((TextView) findView(root, "tv_unread_message"));

        bindPhoneText = findView(root, "tv_bind_phone");
        //获取当前用户
        List<UserInfo> userInfoList = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
        if (userInfoList != null && userInfoList.size() > 0) {
            userInfo = userInfoList.get(0);
        }
        if (userInfo != null) {
            showConsumeRecord(root);
            HttpImageLoader.loadCircle(activity, ivHeaderPic, userInfo.getAvatar_url(), ImageOptionFactory.KIND_AVATAR, getDimenByName("dp_80"));
            tvPersonalName.setText(userInfo.getUsername());
            tvPersonalUID.setText(activity.getString(ResUtil.getStringId(activity, "account"), userInfo.getShort_uid()));
            String loginTime = TimeRender.getFormatString(userInfo.getLastLoginTime(), "MM月dd日 HH:mm");
            tvPersonalLoginTime.setText(activity.getString(ResUtil.getStringId(activity, "login_time"), loginTime));
            showMaskedPhone();
            //连续点击登录时间两次显示版本号
            tvPersonalLoginTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A first tap only arms the flag and a second tap shows the version, then
                    // resets it. Taps need not be quick, and the flag survives between them.
                    if (!versionClicked) {
                        versionClicked = true;
                    } else {
                        ToastUtil.showToast(activity, getStringByName("version_name"));
                        versionClicked = false;
                    }
                }
            });
            //监听用户信息变化，更新乐币余额
            disposables.add(RxBus.getInstance().toObservable(UserInfo.class).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    updateAmount((UserInfo) o);
                }

                public void updateAmount(UserInfo userInfo) throws Exception {
                    if (userInfo != null) {
                        // Only the amount is copied from the broadcast user; the rest of the
                        // stored user, such as name, mobile and avatar, stays as loaded from
                        // UserStore. This subscription is made only when a user was found, so the
                        // outer userInfo is non-null here unless it is later replaced.
                        UserCenterDialog.this.userInfo.setAmount(userInfo.getAmount());
                        showConsumeRecord(root);
                    }
                }
            }));
        }
    }

    private void showConsumeRecord(final View root) {
        // The consume row stays hidden unless init info is present and hide_lbpay is not 1. A
        // missing init info therefore also hides the balance.
        if (initialInfo != null && initialInfo.getHide_lbpay() != 1) {
            // Posted to the UI thread because the RxBus callback in bindViews also calls this
            // method and may run off the main thread. The balance text and the click binding are
            // refreshed on every call.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View llConsumeRecord = findView(root, "ll_consume_record_recharge_personal_dialog");
                    View llConsumeRecordLine = findView(root, "ll_consume_record_recharge_personal_dialog_line");
                    llConsumeRecord.setVisibility(View.VISIBLE);
                    llConsumeRecordLine.setVisibility(View.VISIBLE);

                    TextView tvLeCoinNumber = findView(root, "tv_le_coin_number");

                    if (userInfo != null) {
                        String leCoinNumber = activity.getString(ResUtil.getIdentifier(activity, "string", "user_center_lecoin_balance_number"), userInfo.getAmount());
                        CharSequence customBalanceNumber = TextStyleUtil.colorBetween(activity, leCoinNumber, ResUtil.getIdentifier(activity, "color", "color_249dec"), ":", "个");
                        tvLeCoinNumber.setText(customBalanceNumber);
                    }

                    //充值乐币
                    llConsumeRecord.setTag(1);
                    bindItemClick(llConsumeRecord);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both dismiss paths and release (which also runs for a page of the panel) end the
        // subscriptions made in bindViews, so that they stop after the dialog or page closes.
        disposables.clear();
    }

    private void showMaskedPhone() {
        String phone = userInfo.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three characters, masks the next four with "****", and shows
            // everything from index 7 on. For "13812345678" that gives "138****5678(已绑定)". A
            // number shorter than seven characters throws from substring.
            bindPhoneText.setText(phone.substring(0, 3) +
                    "****" + phone.substring(7) + "(已绑定)");
        } else {
            bindPhoneText.setText(ResUtil.getStringId(activity, "user_center_unbind_phone"));
        }
    }

    /**
     * Each row's tag picks the action: 0 pay record, 1 recharge coins, 2 messages, 3 customer
     * service QQ, 4 bind or unbind phone, 5 change password, 6 help center. A view with no tag
     * does nothing, and a tag outside 0..6 is ignored.
     */
    private void bindItemClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    switch ((int) v.getTag()) {
                        case 0:
                            //充值记录
                            PayRecordDialog payRecordDialog = PayRecordDialog.newInstance(0);
                            showChildDialog(payRecordDialog);
                            break;
                        case 1:
                            //充值乐币
                            RechargeLecoinDialog.newInstance(new UserPayBean("", "0", "")).show(activity.getSupportFragmentManager(), "RechargeLecoinDialog");
                            break;
                        case 2:
                            //消息中心
                            MessageListDialog messageListDialog = MessageListDialog.newInstance();
                            showChildDialog(messageListDialog);
                            break;
                        case 3:
                            //客服
                            BaseWarnDialog baseWarnDialog = BaseWarnDialog.newInstance(new String[]{getStringByName("jump_qq_warn_content"),
                                    getStringByName("Ensure")});
                            baseWarnDialog.setWarnCallback(new BaseWarnDialog.WarnCallback() {
                                @Override
                                public void onConfirm() {
                                    // Init info is read again on confirm rather than taken from
                                    // the field. With none available, confirming does nothing.
                                    InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
                                    if (initialInfo != null) {
                                        // Opening the QQ chat scheme throws when no app handles
                                        // it, and that case is shown to the user as the "请安装手机QQ"
                                        // toast.
                                        try {
                                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + initialInfo.getService_qq();
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showToast(activity, "请安装手机QQ");
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            baseWarnDialog.show(activity.getSupportFragmentManager(), "BaseWarnDialog");
                            break;
                        case 4:
                            //绑定手机
                            if (userInfo == null) {
                                ToastUtil.showToast(activity, "empty userInfo");
                                return;
                            }
                            // A bound mobile leads to the unbind warning, which then opens
                            // BindPhoneDialog with operation 2. No mobile opens it with operation
                            // 1, the same path the change password row takes when no phone is
                            // bound.
                            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                                showUnbindPhoneWarn();
                            } else {
                                showBindPhoneDialog(BindPhoneDialog.TYPE_BIND);
                            }
                            break;
                        case 5:
                            //修改密码
                            if (userInfo == null) {
                                ToastUtil.showToast(activity, "empty userInfo");
                                return;
                            }
                            // Changing the password needs a bound phone, so a user without a
                            // mobile is sent to bind one first.
                            if (TextUtils.isEmpty(userInfo.getMobile())) {
                                showBindPhoneDialog(BindPhoneDialog.TYPE_BIND);
                                return;
                            }
                            FindAccountWayAndResetPwdDialog findAccountWayAndResetPwdDialog = FindAccountWayAndResetPwdDialog.newInstance(FindAccountWayAndResetPwdDialog.TYPE_CHANGE_PASSWORD, "");
                            findAccountWayAndResetPwdDialog.show(activity.getSupportFragmentManager(), "FindAccountWayAndResetPwdDialog");
                            break;
                        case 6:
                            //帮助中心
                            WebDialog webDialog = WebDialog.newInstance(getStringByName("title_help_center"),
                                    "https://helpcenter.example/nativeapp/page/help",
                                    WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName());
                            showChildDialog(webDialog);
                            break;
                    }
                }

            }

        });
    }

    private void showUnbindPhoneWarn() {
        BaseWarnDialog baseWarnDialog = BaseWarnDialog.newInstance(getStringByName("unbind_phone_warn_tips"),
                getStringByName("Ensure"), getStringByName("jalvaza_lewan_pay_cancel"));
        baseWarnDialog.setWarnCallback(new BaseWarnDialog.WarnCallback() {
            @Override
            public void onConfirm() {
                showBindPhoneDialog(BindPhoneDialog.TYPE_UNBIND);
            }

            @Override
            public void onCancel() {

            }
        });
        baseWarnDialog.show(activity.getSupportFragmentManager(), "BaseWarnDialog");
    }

    private void showBindPhoneDialog(int operation) {
        BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance(userInfo.getShort_uid(), operation);
        bindPhoneDialog.setListener(new BindPhoneDialog.UserInfoChangedListener() {
            @Override
            public void onUserInfoUpdated(UserInfo user) {
                // The new user only replaces the stored one when a user was already loaded. If
                // bindViews found no user, a successful bind leaves the dialog unchanged.
                if (UserCenterDialog.this.userInfo != null) {
                    UserCenterDialog.this.userInfo = user;
                    showMaskedPhone();
                }
            }
        });
        bindPhoneDialog.show(activity.getSupportFragmentManager(), "BindPhoneDialog");
    }

    private void refreshUnreadMessage(final TextView textView) {
        // The unread count is messages with read state 0. A count of zero hides the badge.
        unreadCount = LeWanMessageStore.findByReadState(0).size();
        if (unreadCount == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(ResUtil.getIdentifier(activity, "string", "un_read_msg_count"), unreadCount));
        }
        // Every LeWanMessage event recounts from the store instead of trusting the event itself,
        // so the badge always matches the database.
        disposables.add(RxBus.getInstance().toObservable(LeWanMessage.class).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleMessage((LeWanMessage) o);
            }

            public void handleMessage(LeWanMessage leWanMessage) throws Exception {
                unreadCount = LeWanMessageStore.findByReadState(0).size();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the count reaches zero, the floating menu sign and MainActivity's
                        // badge are cleared as well. A non-zero count only updates this badge and
                        // never turns those signs back on.
                        if (unreadCount == 0) {
                            textView.setVisibility(View.GONE);
                            if (LewanSDK.getInstance().getmSpiritMenuHelper() != null) {
                                LewanSDK.getInstance().getmSpiritMenuHelper().hideUnreadSign();
                            }
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).setMsgSignVisible(false);
                            }
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(getString(ResUtil.getIdentifier(activity, "string", "un_read_msg_count"), unreadCount));
                        }
                    }
                });
            }
        }));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        disposables.clear();
    }

    @Override
    public void release() {
        disposables.clear();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_user_center"), null);
        bindViews(root);
        return root;
    }

    protected UserCenterPresenter createPresenter() {
        return new UserCenterPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Full screen over a light grey window background.
        return new BaseDialogParams(activity).setFullScreen(true).setDialogWindowBgResId(ResUtil.getColorId(activity, "color_f5f5f5"));
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    protected TitleBarLayout createTitleBar(View contentView) {
        TitleBarLayout titleBarLayout = findView(contentView, "tbl_account_layout");
        titleBarLayout.setTitleLayoutBackground(getColorByName("transparent"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setBottomLineStyle(false, 0, 0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));

        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole host activity with its exit animation, not just this
                // dialog.
                activity.finish();
                activity.overridePendingTransition(ResUtil.getIdentifier(activity, "anim", "activity_anim_in1"), ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        // The bar is configured in place, but null is returned to the base class.
        return null;
    }
}
