package com.jalvaza.sdk.mvp.view.pay.recordinterface;

import com.jalvaza.sdk.mvp.view.BaseView;

/**
 * 标记接口：面板里的标签页（首页、礼包、活动、充值记录等）作为 DialogPresenter 的视图。
 */
public interface IPayRecordDialogView extends BaseView {
}
