/*
 * Collects a real name and an identity number, checks them locally, and sends them with the passed
 * user's token to the authentication call. The user and mode come from the arguments and are read
 * in initFields when the content view is built. The SDK's initial info decides whether outside
 * touch or a close icon can close the dialog. On success, the user stored for the saved uid is
 * marked authenticated. In TYPE_AUTH_FORCE, LewanSDK.showSpiritMenu is also called and the host
 * activity is finished along with the dialog.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.TextStyleUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 用户实名认证弹窗
 */

public class UserAuthenticationDialog extends BaseDialogView {

    /**
     * On success, TYPE_AUTH only dismisses the dialog; TYPE_AUTH_FORCE also calls showSpiritMenu
     * and finishes the activity.
     */
    public static int TYPE_AUTH = 1;
    public static int TYPE_AUTH_FORCE = 2;
    /**
     * Supplies the token sent with the request; while null, submit only shows a toast.
     */
    private UserInfo userInfo;
    private EditText nameEdit;
    private EditText idEdit;
    /**
     * Hidden until a request fails, then shows the server's message.
     */
    private TextView errorText;
    private TextView submitButton;
    /**
     * Replaced in initFields by the argument. A Bundle lacking open_type yields 0 there, which is
     * not TYPE_AUTH_FORCE, so success takes the plain dismiss path.
     */
    private int openType = TYPE_AUTH;

    public static UserAuthenticationDialog newInstance(UserInfo userInfo, int openType) {
        UserAuthenticationDialog userAuthenticationDialog = new UserAuthenticationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticationInfo", userInfo);
        bundle.putInt("open_type", openType);
        userAuthenticationDialog.setArguments(bundle);
        return userAuthenticationDialog;
    }

    private void initViews(View rootView) {
        // createTitleBar decides whether a close icon appears; the dismiss listener is attached
        // here either way.
        createTitleBar(rootView).setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss(UserAuthenticationDialog.this);
            }
        });

        initFields(rootView);
    }

    private void initFields(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = bundle.getParcelable("authenticationInfo");
            openType = bundle.getInt("open_type");
        }

        nameEdit = findView(rootView, "et_authenticationName");
        idEdit = findView(rootView, "et_authenticationId");
        errorText = findView(rootView, "tv_submitAuthenticationError");
        submitButton = findView(rootView, "tv_submitAuthenticationInfo");

        bindSubmitClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * 底部按钮“提交”的点击事件
     */
    private void bindSubmitClick() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check ends with a toast and an early return, leaving the button enabled.
                // The button is disabled only once both name and ID pass.
                if (userInfo == null) {
                    ToastUtil.showToast(activity, getStringByName("user_authentication_empty_account"));
                } else {
                    String realName = nameEdit.getText().toString();

                    /*
                    验证姓名
                     */
                    if (!TextStyleUtil.isValidName(realName) ||
                            realName.length() < 2 ||
                            20 < realName.length()) {
                        ToastUtil.showToast(activity, getStringByName("user_authentication_input_errorWords"));
                        return;
                    }

                    String identityCode = idEdit.getText().toString();

                    /*
                     * 验证身份证
                     */
                    if (!TextStyleUtil.isValidIdCard(identityCode)) {
                        ToastUtil.showToast(activity, getStringByName("user_authentication_input_errorId"));
                        return;
                    }
                    // Stays disabled until a reply arrives; both onError and onAuthSuccess turn it
                    // back on with the selector background.
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "blue_button_shape_unclick"));

                    Map<String, String> map = new HashMap<>();
                    map.put("name", realName);
                    map.put("identity_code", identityCode);
                    // Taken from the userInfo argument, not from the stored user looked up on
                    // success.
                    map.put("token", userInfo.getToken());
                    Observable<BaseModel> observable = presenter.getApiService(activity).submitAuthentication(map);
                    presenter.addDisposable(observable, new BaseObserver(UserAuthenticationDialog.this) {
                        @Override
                        public void onSuccess(Object o) {
                            onAuthSuccess((BaseModel) o);
                        }

                        @Override
                        public void onError(String message) {
                            // Shows the message inline with a leading asterisk: a message "x"
                            // appears as "*x", and the form stays open for another try.
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("*" + message);
                            submitButton.setEnabled(true);
                            submitButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "jalvaza_lewan_sdk_btn_blue_selector_new"));
                        }

                        // Updates the stored user found through the uid in shared preferences, not
                        // the userInfo argument, so later reads of the store see
                        // has_authentication 1. If no stored user matches, only the toast, the
                        // button reset and the dismissal happen.
                        public void onAuthSuccess(BaseModel res) {
                            // Marks the locally stored user with has_authentication = 1 once the
                            // server has accepted the real name.
                            String uid = SpUtil.getString(activity, "key_user_uid");
                            List<UserInfo> users = UserStore.findByAccount(uid);
                            if (users != null && users.size() > 0) {
                                UserInfo storedUser = users.get(0);
                                storedUser.setHas_authentication(1);
                                UserStore.saveUser(storedUser);
                            }
                            ToastUtil.showToast(activity, getStringByName("user_authentication_success_tips"));
                            submitButton.setEnabled(true);
                            submitButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "jalvaza_lewan_sdk_btn_blue_selector_new"));
                            if (openType == TYPE_AUTH_FORCE) {
                                // Called before the dialog is dismissed and the activity finished.
                                LewanSDK.getInstance().showSpiritMenu(activity);
                                DialogManager.getInstance().dismiss(UserAuthenticationDialog.this);
                                activity.finish();
                            } else {
                                DialogManager.getInstance().dismiss(UserAuthenticationDialog.this);
                            }
                        }
                    });

                }
            }
        });
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_user_authentication"), null);
        initViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {

        // Outside touch cancels when there is no initial info, when is_popup is not 1, or when
        // is_close is 1. For example, is_popup 1 with is_close 0 gives false. The second
        // getmInitialInfo call is reached only when the first clause is false, which needs
        // non-null initial info.
        final InitialInfo initInfo = LewanSDK.getInstance().getmInitialInfo();
        boolean cancelOnTouchOutside = (!(initInfo != null && 1 == initInfo.getIs_popup())) ||
                1 == LewanSDK.getInstance().getmInitialInfo().getIs_close();
        return buildDialogParams("dp_310", "dp_269").setmCanceledOnTouchOutside(cancelOnTouchOutside);

    }

    @Override
    protected TitleBarLayout createTitleBar(View v) {

        // White title bar without a back view. The close icon is set when is_close is non-zero or
        // is_popup is 2, so is_popup 2 shows it even with is_close 0. Otherwise, or with no
        // initial info, the right image is left as the layout sets it.
        TitleBarLayout titleBarLayout = v.findViewById(ResUtil.getIdentifier(activity, "id", "tbl_account_layout"));
        titleBarLayout.setTitleLayoutBackground(getColorByName("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);

        final InitialInfo initInfo = LewanSDK.getInstance().getmInitialInfo();

        if (initInfo != null) {
            if (initInfo.getIs_close() != 0) {
                titleBarLayout.setRightImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
            }
            if (2 == initInfo.getIs_popup()) {
                titleBarLayout.setRightImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
            }
        }

        titleBarLayout.setRightImageIconSize(getDimenByName("dp_15"));
        titleBarLayout.setTitle(getStringByName("user_authentication_title"));
        titleBarLayout.setTitleSize(18);
        titleBarLayout.setTitleColor(getColorByName("color_249dec"));
        titleBarLayout.setRightTextColor(getColorByName("color_858585"));
        titleBarLayout.setRightTextSize(getDimenByName("dp_12"));
        titleBarLayout.setBottomLineStyle(true, getDimenByName("dp_2"), getColorByName("color_249dec"));

        return titleBarLayout;
    }

    @Override
    public void release() {

    }
}
