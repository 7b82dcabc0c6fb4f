/*
 * Shows the HTML detail page of one activity, whose id travels in the fragment arguments set by
 * newInstance. createContentView inflates the layout, and initViews reads the id and calls
 * loadDetail. loadDetail fetches the raw response body on the io scheduler and renders it in a
 * WebView on the main thread. A failed request reveals a retry view whose click runs loadDetail
 * again. The subscription kept in disposable is disposed in onDestroy.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 *   活动详情
 */
public class ActionDeatilDialog extends BaseDialogView{

    private WebView webView;
    /**
     * Read from the arguments in initViews; it stays null if the dialog was created without
     * arguments.
     */
    private String actionId;
    /**
     * Holds only the latest request's subscription; each loadDetail call replaces it.
     */
    private Disposable disposable;
    /**
     * Hidden when a body arrives and shown on failure, so the user can retry with the same
     * actionId.
     */
    private View redoView;

    /**
     * Stores the id under the key actionId. A null id is read back as an empty string, because
     * initViews passes "" as the default.
     */
    public static ActionDeatilDialog newInstance(String actionId) {
        ActionDeatilDialog dialog = new ActionDeatilDialog();
        Bundle bundle = new Bundle();
        bundle.putString("actionId", actionId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_action_detail_layout"), null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        // The retry click reloads with the same actionId.
        redoView = findView(contentView, "action_detail_redo");
        redoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
        webView = findView(contentView, "action_detail");
        Bundle args = getArguments();
        // Without arguments, no request is made until the retry view is clicked.
        if (args != null) {
            actionId = args.getString("actionId", "");
            loadDetail();
        }
    }

    private void loadDetail() {
        // The endpoint yields a raw ResponseBody, so the subscription is managed here: network
        // work runs on the io scheduler and callbacks run on the main thread, where views may be
        // touched.
        Observable<ResponseBody> observable = presenter.getApiLeWanService(activity).getActionDetail(actionId);
        // Loading starts before subscribing; onNext, onError and onComplete each call hideLoading,
        // so loading ends on every path.
        showLoading();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        showContent(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        redoView.setVisibility(View.VISIBLE);
                        hideLoading();
                        ToastUtil.showToast(activity,"获取活动详情失败，请重试...");
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        Log.e("111111111","onComplete");
                    }

                    // Hides the retry view before reading the body, so a body that then fails to
                    // read shows it again through onError.
                    private void showContent(ResponseBody content) {
                        redoView.setVisibility(View.GONE);
                        hideLoading();
                        String htmlContent = null;
                        try {
                            // The body can be read only once. An IOException leaves htmlContent
                            // null and shows the retry view, as a failed request does.
                            htmlContent = content.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            onError(e);
                        }
                        // An empty or unreadable body leaves the WebView unchanged.
                        if (!TextUtils.isEmpty(htmlContent)) {
                            webView.loadData(Html.fromHtml(htmlContent).toString(), "text/html", "utf-8");
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
                        }
                    }
                });
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout createTitleBar(View container) {
        TitleBarLayout activityTitleBar= findView(container, "tbl_account_layout");
        // The left side shows a white back arrow that leaves through goBack, while the close text
        // on the right finishes the whole host activity.
        activityTitleBar.setIsLeftBackView(false);
        activityTitleBar.setLeftImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        activityTitleBar.setLeftImageIconSize(getDimenByName("dp_18"));
        activityTitleBar.setTitleLayoutBackground(getColorByName("transparent"));
        activityTitleBar.setTitle(getStringByName("main_activity_sdk_action_detail"));
        activityTitleBar.setTitleColor(getColorByName("white"));
        activityTitleBar.setRightImage(0);
        activityTitleBar.setBottomLineStyle(false, 0,0);
        activityTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(ActionDeatilDialog.this);
            }
        });
        activityTitleBar.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));
        activityTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove activity
                activity.finish();
                //关闭Activity时的动画效果
                activity.overridePendingTransition(ResUtil.getIdentifier(activity, "anim", "activity_anim_in1"),
                        ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        return activityTitleBar;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
