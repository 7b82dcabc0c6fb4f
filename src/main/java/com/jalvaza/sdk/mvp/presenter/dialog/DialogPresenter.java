/*
 * Adds nothing to BasePresenter: it only passes the host FragmentActivity and an
 * IPayRecordDialogView to the base constructor, so all its behaviour is the base class's.
 */
package com.jalvaza.sdk.mvp.presenter.dialog;

import android.support.v4.app.FragmentActivity;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;

/**
 * 面板标签页共用的 Presenter：只持有宿主 Activity 和视图，请求由各页面通过基类发起。
 */
public class DialogPresenter extends BasePresenter<IPayRecordDialogView> {

    public DialogPresenter(FragmentActivity context, IPayRecordDialogView view) {
        super(context, view);
    }
}
