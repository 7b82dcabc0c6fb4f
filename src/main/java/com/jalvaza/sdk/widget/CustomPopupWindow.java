/*
 * A focusable PopupWindow that closes when the user touches outside it, and is shown as a
 * drop-down below an anchor shifted by xOff and yOff pixels.
 */
package com.jalvaza.sdk.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉弹窗（如登录框的账号列表）：点外部即关闭，showView 显示在锚点下方。
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        // The true argument makes the window focusable, so it receives key events such as back.
        super(contentView, width, height, true);
        // 有背景时点击弹窗外部才会关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void showView(View anchor, int xOff, int yOff) {
        showAsDropDown(anchor, xOff, yOff);
    }
}
