package com.jalvaza.sdk.mvp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * Base of the SDK screens: a support DialogFragment shown as a dialog, or added as a page to
 * MainActivity or a ViewPager. Order of the hooks: attach (activity, presenter), params, content
 * view, title bar, initData, and the first time the page is visible onLazyLoad; window params are
 * applied in onStart when shown as a dialog.
 */
public class BaseDialogView<P extends BasePresenter> extends BaseDialogFragment implements BaseView {

    public P presenter;
    protected BaseDialogParams dialogParams;
    private DialogFragment loadingDialog;
    private boolean loadingShown;
    private boolean lazyLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before createPresenter, because the default presenter is built with activity.
        activity = getActivity();
        presenter = createPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created. Theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once per instance. Params set by a subclass beforehand, or kept from an earlier
        // view of this instance, are reused.
        if (dialogParams == null) {
            dialogParams = createDialogParams();
        }
        View view = createContentView(inflater, container, savedInstanceState);
        // With no content view, no title bar is created either.
        if (view != null) {
            createTitleBar(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Shown as a page rather than a dialog, the window settings below are skipped.
        if (!getShowsDialog() || dialog == null || dialogParams == null) {
            return;
        }
        // Fragment-level cancelable also governs the back key.
        setCancelable(dialogParams.ismCancelable());
        dialog.setCanceledOnTouchOutside(dialogParams.ismCanceledOnTouchOutside());
        Window window = dialog.getWindow();
        int bg = dialogParams.getDialogWindowBgResId();
        window.setBackgroundDrawableResource(bg != 0 ? bg : android.R.color.white);
        int full = dialogParams.isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = dialogParams.getmExactWidth();
        int height = dialogParams.getmExactHeight();
        // Example: width 0, height 0, not full screen gives MATCH_PARENT x WRAP_CONTENT. Width 0
        // always means MATCH_PARENT; height 0 follows fullScreen.
        window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : full);
        if (dialogParams.isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Reapplied on every onStart, so a dialog coming back from the background keeps its
        // settings.
        window.setDimAmount(dialogParams.getmDimAmount());
        if (dialogParams.getmAnimStyle() != 0) {
            window.setWindowAnimations(dialogParams.getmAnimStyle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a page that is already visible when it resumes. setUserVisibleHint covers a page
        // that becomes visible in a ViewPager after resuming.
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // Once per instance. Recreating the view does not run onLazyLoad again.
        if (!lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Pushed only through this show overload, after the transaction is queued. Other ways of
        // showing are not tracked.
        DialogManager.getInstance().push(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getShowsDialog()) {
            // However the dialog ended (dismissed, closed, or with its activity), it leaves
            // DialogManager's stack; dismissing an ended dialog again changes nothing else.
            DialogManager.getInstance().dismissAllowingStateLoss(this);
        }
        // release runs before detachView, so it can still use the presenter.
        release();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Nullable
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity);
    }

    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected P createPresenter() {
        // The default is a plain BasePresenter cast to P. A subclass whose P is a specific
        // presenter type must override this, or using it as that type throws ClassCastException.
        return (P) new BasePresenter<>(activity, this);
    }

    /** Runs once the content view is created. */
    public void initData() {
    }

    /** Runs the first time the screen is visible. */
    public void onLazyLoad() {
    }

    /** Runs when the screen is destroyed. */
    public void release() {
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = BaseLoadingDialog.newInstance();
        }
        // The flag also covers a show whose transaction has not run yet.
        if (!loadingShown && activity != null) {
            // Before attach, activity is null and nothing is shown.
            loadingShown = true;
            loadingDialog.show(activity.getSupportFragmentManager(), "BaseLoadingDialog");
        }
    }

    @Override
    public void hideLoading() {
        loadingShown = false;
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResult(int code, Object data) {
    }
}
