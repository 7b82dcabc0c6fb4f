/*
 * Shows one gift passed in the arguments and lets the current account claim or wash it.
 * createContentView reads the gift and fills in its name, content and code; each button sends the
 * gift id and the account's short uid and hands the answer to a GiftObserver tagged with its type.
 * On success the observer shows the returned code, toasts the matching text and posts the gift on
 * RxBus. The gift and the code view are shared by the views and the observer.
 */
package com.jalvaza.sdk.mvp.view.gift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包详情：名称、内容和礼包码，可以领取或淘号。成功后显示礼包码，并在 RxBus 上发出
 * GiftItemData（type "1" 领取，"2" 淘号），"已领取"和"已淘号"列表据此刷新。
 */
public class GiftDetailDialog extends BaseDialogView<BasePresenter> {

    /**
     * Written into the posted gift's type so subscribers can tell a claim from a wash.
     */
    public static final String TYPE_CLAIMED = "1";
    public static final String TYPE_WASHED = "2";

    /**
     * Read from the arguments when the view is created; also the result used when the server
     * returns no data.
     */
    private GiftItemData gift;
    /**
     * Kept so showCode can update the code after a claim or wash.
     */
    private TextView codeView;

    public static GiftDetailDialog newInstance(GiftItemData gift) {
        GiftDetailDialog dialog = new GiftDetailDialog();
        Bundle args = new Bundle();
        // The gift travels as a Parcelable under "giftItemData", the key initViews reads back, so
        // a fragment recreated from its arguments still has it.
        args.putParcelable("giftItemData", gift);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_gift_detail"), null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        Bundle args = getArguments();
        if (args != null) {
            gift = args.getParcelable("giftItemData");
        }
        TextView nameView = findView(contentView, "tv_giftDetailName");
        TextView contentTextView = findView(contentView, "tv_giftDetailContent");
        codeView = findView(contentView, "tv_giftDetailCode");
        TextView claimView = findView(contentView, "tv_giftDetailClaim");
        TextView washView = findView(contentView, "tv_giftDetailWash");

        nameView.setText(gift.getName());
        contentTextView.setText(gift.getContent());
        // A gift with no code yet hides the code line until a claim or wash returns one.
        showCode(gift.getCode());

        claimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Observable<BaseModel<GiftItemData>> observable = presenter.getApiLeWanService(activity).claimGift(giftParams());
                // Each tap sends a new request; the string name passed along is the toast text
                // looked up on success.
                presenter.addDisposable(observable, new GiftObserver(TYPE_CLAIMED, "screen_gift_claim_success"));
            }
        });
        washView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Observable<BaseModel<GiftItemData>> observable = presenter.getApiLeWanService(activity).washGift(giftParams());
                presenter.addDisposable(observable, new GiftObserver(TYPE_WASHED, "screen_gift_wash_success"));
            }
        });
    }

    /**
     * Claim and wash send the same parameters: the gift id and the short uid of the first stored
     * user for the current account, or an empty uid when none is stored.
     */
    private Map<String, String> giftParams() {
        Map<String, String> params = new HashMap<>();
        List<UserInfo> users = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
        params.put("gift_id", gift.getId());
        params.put("uid", users != null && users.size() > 0 ? users.get(0).getShort_uid() : "");
        return params;
    }

    private void showCode(String code) {
        // A null or empty code hides the line; otherwise the code is put into the screen_gift_code
        // format string.
        if (TextUtils.isEmpty(code)) {
            codeView.setVisibility(View.GONE);
        } else {
            codeView.setText(activity.getString(ResUtil.getStringId(activity, "screen_gift_code"), code));
            codeView.setVisibility(View.VISIBLE);
        }
    }

    /** 领取或淘号的结果：显示礼包码，提示，并通知礼包列表 */
    private class GiftObserver extends BaseObserver<GiftItemData> {
        /**
         * One of TYPE_CLAIMED or TYPE_WASHED, set on the gift that is posted.
         */
        private final String type;
        private final String successTip;

        GiftObserver(String type, String successTip) {
            super(GiftDetailDialog.this);
            this.type = type;
            this.successTip = successTip;
        }

        @Override
        public void onSuccess(GiftItemData data) {
            // When the body carries no gift, the one on screen is updated and posted instead, so
            // subscribers still get an id and a type.
            GiftItemData result = data != null ? data : gift;
            result.setType(type);
            showCode(result.getCode());
            ToastUtil.showToast(activity, getStringByName(successTip));
            // Posted after the code is shown; subscribers receive the same object whose type was
            // just set.
            RxBus.getInstance().post(result);
        }

        @Override
        public void onError(String message) {
            ToastUtil.showToast(activity, message);
        }
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        TitleBarLayout titleBar = findView(view, "tbl_account_layout");
        titleBar.setTitle(getStringByName("screen_gift_detail_title"));
        titleBar.setTitleColor(getColorByName("white"));
        titleBar.setTitleLayoutBackground(getColorByName("transparent"));
        titleBar.setIsLeftBackView(false);
        titleBar.setLeftImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        titleBar.setLeftImageIconSize(getDimenByName("dp_18"));
        titleBar.setRightImage(0);
        titleBar.setBottomLineStyle(false, 0, 0);
        // The left icon closes this dialog through goBack.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(GiftDetailDialog.this);
            }
        });
        return titleBar;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Shown full screen, unlike the dialogs sized by buildDialogParams.
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    public void initData() {
    }
}
