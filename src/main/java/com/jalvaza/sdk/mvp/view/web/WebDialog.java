/*
 * newInstance puts the title, URL and layout name in the arguments. createContentView inflates the
 * named layout, enables JavaScript and loads the URL. createTitleBar styles the bar found in the
 * view and wires its left icon to go back or to dismiss. release destroys the WebView, and
 * initData has nothing to load because all content comes from the URL.
 */
package com.jalvaza.sdk.mvp.view.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * 网页页面：标题栏加 WebView，加载传入的网址。在面板（MainActivity）里作为一页打开，
 * 返回键回到上一页；在其他界面作为全屏对话框显示，返回键关闭它。
 */
public class WebDialog extends BaseDialogView<BasePresenter> {

    /**
     * Kept as a field so release can destroy it; it is null until createContentView runs.
     */
    private WebView webView;

    /**
     * @param layoutName one of {@link WebDialogLayoutEnums}' layout names
     */
    public static WebDialog newInstance(String title, String url, String layoutName) {
        WebDialog dialog = new WebDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putString("layoutName", layoutName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The defaults apply when there are no arguments or a key is missing, and also when
        // newInstance was given null, because Bundle.getString returns the default for a null
        // value.
        String layoutName = WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName();
        String url = "";
        Bundle args = getArguments();
        if (args != null) {
            layoutName = args.getString("layoutName", layoutName);
            url = args.getString("url", "");
        }
        // The named layout must contain a WebView with id wv_web_content and a TitleBarLayout with
        // id tbl_account_layout, which createTitleBar looks up.
        View contentView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", layoutName), null);
        webView = findView(contentView, "wv_web_content");
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return contentView;
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        TitleBarLayout titleBar = findView(view, "tbl_account_layout");
        Bundle args = getArguments();
        // A missing or null title shows an empty title.
        titleBar.setTitle(args != null ? args.getString("title", "") : "");
        titleBar.setTitleColor(getColorByName("white"));
        titleBar.setTitleLayoutBackground(getColorByName("transparent"));
        titleBar.setIsLeftBackView(false);
        titleBar.setLeftImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        titleBar.setLeftImageIconSize(getDimenByName("dp_18"));
        // 0 sets no right image, so the bar shows only the left icon and the title.
        titleBar.setRightImage(0);
        titleBar.setBottomLineStyle(false, 0, 0);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity's type is checked on each tap, so the same class acts as a
                // panel page inside MainActivity and as a standalone dialog elsewhere.
                if (activity instanceof MainActivity) {
                    goBack(WebDialog.this);
                } else {
                    DialogManager.getInstance().dismiss(WebDialog.this);
                }
            }
        });
        return titleBar;
    }

    @Override
    protected BasePresenter createPresenter() {
        // A plain BasePresenter, since this page makes no requests of its own.
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true)
                .setDialogWindowBgResId(ResUtil.getColorId(activity, "white"));
    }

    @Override
    public void initData() {
    }

    @Override
    public void release() {
        if (webView != null) {
            // Destroying the WebView frees its native resources, so the view must not be used
            // after release.
            webView.destroy();
        }
    }
}
