/*
 * Gives the SDK's activities one BaseView implementation: a loading dialog guarded by a flag, a
 * no-op onResult, and resource lookups by name through ResUtil. Subclasses supply the layout,
 * presenter, views and title bar, and decide how the floating menu comes back.
 */
package com.jalvaza.sdk.mvp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * Base of the SDK's full-screen activities: content from {@link #getLayoutId()}, then the
 * presenter, then {@link #initViews()}. The floating menu hides while the activity is open and
 * shows again when it closes.
 */
public abstract class BaseActivity<P extends BasePresenter> extends FragmentActivity implements BaseView {

    /**
     * Null until onCreate runs createPresenter, hence the null check in onDestroy.
     */
    public P presenter;
    private DialogFragment loadingDialog;
    /**
     * Set before show() so repeated showLoading calls cannot add the dialog twice; only
     * hideLoading clears it.
     */
    private boolean loadingShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The content is set and the presenter built before initViews, so subclasses can find
        // views and use the presenter there.
        presenter = createPresenter();
        initViews();
        LewanSDK.getInstance().hideSpiritMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        showSpiritMenu();
    }

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public abstract void initViews();

    public abstract TitleBarLayout createTitleBar();

    public abstract void showSpiritMenu();

    public String getStringByName(String name) {
        return ResUtil.getString(this, name);
    }

    public int getColorByName(String name) {
        return getResources().getColor(ResUtil.getColorId(this, name));
    }

    /**
     * Resolves the dimen by name and returns it in whole pixels, as getDimensionPixelSize rounds
     * it.
     */
    public int getDimenByName(String name) {
        return getResources().getDimensionPixelSize(ResUtil.getIdentifier(this, "dimen", name));
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = BaseLoadingDialog.newInstance();
        }
        if (!loadingShown) {
            loadingShown = true;
            loadingDialog.show(getSupportFragmentManager(), "BaseLoadingDialog");
        }
    }

    @Override
    public void hideLoading() {
        loadingShown = false;
        if (loadingDialog != null) {
            // dismissAllowingStateLoss lets hiding run even after the activity has saved its
            // state.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResult(int code, Object data) {
    }
}
