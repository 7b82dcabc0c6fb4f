/*
 * Loading indicator dialog built on BaseDialogView. It inflates a fixed loading layout, has no
 * title bar and an empty initData, and sets the window options it needs in createDialogParams.
 */
package com.jalvaza.sdk.mvp.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class BaseLoadingDialog extends BaseDialogView {


    public static BaseLoadingDialog newInstance(){
        return new BaseLoadingDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, and the layout is looked up by resource name through ResUtil
        // against the activity.
        return inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_common_loading_layout"), null);
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // The two size names go to buildDialogParams. The result is set to no dim, full screen,
        // not cancelable by an outside touch, and animation style 0.
        return buildDialogParams("dp_120", "dp_120")
                .setmDimAmount(0.0f)
                .setFullScreen(true)
                .setmCanceledOnTouchOutside(false)
                .setmAnimStyle(0);
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {

    }
}
