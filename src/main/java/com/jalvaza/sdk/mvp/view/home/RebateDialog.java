/*
 * Shows a rebate notice: rendered HTML text and a button that opens an external chat link after a
 * confirmation dialog. initViews shows the copy cached in SpUtil at once, or the loading view if
 * there is none, then requests fresh data using the SDK's resource id. A successful answer
 * overwrites the cache and re-renders through showRebate. A null result, or an error with nothing
 * cached, hides the content.
 */
package com.jalvaza.sdk.mvp.view.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.home.RebateBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;

public class RebateDialog extends BaseDialogView {
    private LinearLayout rootLayout;
    private LinearLayout topLayout;

    private TextView contentView;
    private TextView jumpQqButton;
    private View loadingView;

    public static RebateDialog newInstance() {
        return new RebateDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity,"layout", "jalvaza_lewan_sdk_rebate_layout"), null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        loadingView =findView(view,"include_loading_dataRoot");
        rootLayout = findView(view,"sdk_rebate_root");
        topLayout = findView(view,"sdk_rebate_topRoot");
        contentView = findView(view,"rebate_web_content");
        jumpQqButton = findView(view,"rebate_bnt_jumpQQ");
        // The cache holds the JSON of the last RebateBean received, under one fixed key that is
        // not tied to a user id.
        String rebateCache=SpUtil.getString(activity,"key_rebate_content");
        if(!TextUtils.isEmpty(rebateCache)){
            showRebate(new Gson().fromJson(rebateCache, RebateBean.class));
        }else{
            loadingView.setVisibility(View.VISIBLE);
        }
        InitialInfo info= LewanSDK.getInstance().getmInitialInfo();
        // Without initial info no request is sent, and only the cached copy, if there is one, is
        // shown.
        if (info != null) {
            Observable<BaseModel<RebateBean>> observable = presenter.getApiService(activity).getRebateInfo(info.getResource_id());
            presenter.addDisposable(observable, new BaseObserver() {
                @Override
                public void onSuccess(Object o) {
                    // The observer is untyped, so onSuccess casts the result and handleBean does
                    // the work.
                    handleBean((RebateBean) o);
                }
                public void handleBean(RebateBean rebateBean){
                    loadingView.setVisibility(View.GONE);
                    // A non-null bean is saved before display so the next opening can show it
                    // straight away; a null bean hides the root even when a cached copy was shown.
                    if (rebateBean != null) {
                        String json = new Gson().toJson(rebateBean);
                        SpUtil.putString(activity, "key_rebate_content", json);
                        showRebate(rebateBean);
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    loadingView.setVisibility(View.GONE);
                    // A failure hides the content only when no cached copy is shown.
                    ToastUtil.showToast(activity,errorMsg);
                    if (TextUtils.isEmpty(rebateCache)) {
                        rootLayout.setVisibility(View.GONE);
                    }
                }
            });


        }
    }

    /**
     * Makes the top and root layouts visible again, since an earlier result may have hidden the
     * root, then sets the text rendered by Html.fromHtml. Each call replaces the button listener,
     * so the button uses the latest rebate.
     */
    private void showRebate(final RebateBean rebate) {
        if (rebate != null) {
            topLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            Spanned text = Html.fromHtml(rebate.getRebate_content());
            contentView.setText(text);
            jumpQqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseWarnDialog warnDialog=BaseWarnDialog.newInstance(new String[]{getStringByName("jump_qq_warn_content"),getStringByName("Ensure")});
                    warnDialog.setWarnCallback(new BaseWarnDialog.WarnCallback() {
                        @Override
                        public void onConfirm() {
                            // The chat URI is built by appending the bean's jump value. Any
                            // failure to start it, such as no app handling the scheme, is caught
                            // and reported by a toast.
                            try {
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + rebate.getJump_qq();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(activity, "请安装手机QQ");
                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The warn dialog is shown on the activity's fragment manager, not on this
                    // dialog's child manager.
                    warnDialog.show(activity.getSupportFragmentManager(),"BaseWarnDialog");
                }
            });


        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // Uses the no-argument BasePresenter, unlike the other views here, which pass the activity
        // and themselves.
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {


        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout createTitleBar(View rootView) {

        return null;
    }

    @Override
    public void initData() {

    }
}
