/*
 * Holds window settings in a chainable builder whose setters all return this. BaseDialogView reads
 * them in onStart when shown as a dialog, where zero values mean defaults. Width 0 becomes
 * MATCH_PARENT, and height 0 becomes WRAP_CONTENT, or MATCH_PARENT when full screen. Background 0
 * becomes white, and animation 0 leaves the window's animations unchanged.
 */
package com.jalvaza.sdk.mvp.view;

import android.content.Context;

/**
 * Window settings a {@link BaseDialogView} applies when it shows as a dialog: exact size in px
 * (or full screen), dim amount, cancel behaviour, window animation and background.
 */
public class BaseDialogParams {

    /**
     * Only returned by getContext; the dialog views pass their host activity here.
     */
    private final Context context;
    private int mExactWidth;
    private int mExactHeight;
    /**
     * Also makes BaseDialogView add FLAG_FULLSCREEN to the window.
     */
    private boolean fullScreen;
    /**
     * Passed to Window.setDimAmount, where 0 leaves the background undimmed and 1 makes it fully
     * dark.
     */
    private float mDimAmount = 0.5f;
    /**
     * With these defaults, both the back key and an outside touch close the dialog.
     */
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private int mAnimStyle;
    private int dialogWindowBgResId;

    public BaseDialogParams(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public BaseDialogParams setmExactWidth(int px) {
        this.mExactWidth = px;
        return this;
    }

    public BaseDialogParams setmExactHeight(int px) {
        this.mExactHeight = px;
        return this;
    }

    public BaseDialogParams setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public BaseDialogParams setmDimAmount(float dimAmount) {
        this.mDimAmount = dimAmount;
        return this;
    }

    public BaseDialogParams setmCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    public BaseDialogParams setmCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public BaseDialogParams setmAnimStyle(int animStyle) {
        this.mAnimStyle = animStyle;
        return this;
    }

    public BaseDialogParams setDialogWindowBgResId(int resId) {
        this.dialogWindowBgResId = resId;
        return this;
    }

    public int getmExactWidth() {
        return mExactWidth;
    }

    public int getmExactHeight() {
        return mExactHeight;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public float getmDimAmount() {
        return mDimAmount;
    }

    public boolean ismCancelable() {
        return mCancelable;
    }

    public boolean ismCanceledOnTouchOutside() {
        return mCanceledOnTouchOutside;
    }

    public int getmAnimStyle() {
        return mAnimStyle;
    }

    public int getDialogWindowBgResId() {
        return dialogWindowBgResId;
    }
}
