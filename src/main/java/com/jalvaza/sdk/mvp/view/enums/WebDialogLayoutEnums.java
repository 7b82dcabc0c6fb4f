/*
 * Pairs each WebDialog layout choice with the layout resource name it is inflated by;
 * getLayoutName returns that name.
 */
package com.jalvaza.sdk.mvp.view.enums;

/**
 * WebDialog 的布局：默认网页页面，攻略详情页面（只是标题栏颜色不同）。
 */
public enum WebDialogLayoutEnums {

    LAYOUT_NAME_DEFAULT("jalvaza_lewan_sdk_web_layout"),
    LAYOUT_NAME_STRATEGY("jalvaza_lewan_sdk_web_strategy_layout");

    private final String layoutName;

    WebDialogLayoutEnums(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutName() {
        return layoutName;
    }
}
