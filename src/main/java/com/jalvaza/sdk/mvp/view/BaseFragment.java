/*
 * Abstract base fragment that ties a page to its hosting activity and presenter, inflates the
 * layout named by getLayoutId once and keeps it in rootView, then runs initView and initData after
 * the view exists. loadData is deferred until the fragment is both user-visible and past
 * onActivityCreated, and by default runs once. It also shows and hides a shared loading dialog,
 * and adds or removes pages in the fragment list of a hosting MainActivity, switching the shown
 * page.
 */
package com.jalvaza.sdk.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.home.HomeDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.utils.ResUtil;

import java.util.List;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements
        BaseView {

    /**
     * Recreated in onAttach, onCreate, onCreateView, createRootView and onViewCreated, so the
     * instance in use is the one from the last of these calls; onDestroy detaches only that one.
     */
    public P presenter;
    public FragmentActivity activity;
    /**
     * Set after the first loadData run; keeps later visibility changes from loading again unless
     * loadIfReady is called with reload true.
     */
    protected boolean isLoaded;
    protected boolean isActivityCreated;
    protected boolean isUserVisible;
    public   DialogFragment loadingDialog;
    /**
     * Kept across calls, so a later onCreateView returns the same inflated view instead of
     * inflating the layout again.
     */
    public View rootView;
    /**
     * Cleared by hideLoading.
     */
    private boolean loadingShown;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        presenter = createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        presenter = createPresenter();
        if(rootView == null){
            rootView = createRootView(inflater, container);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = getActivity();
        presenter = createPresenter();
        // initView runs before initData, and both run before super.onViewCreated.
        initView();
        initData();
        super.onViewCreated(view, savedInstanceState);
    }


    private View createRootView(final LayoutInflater inflater, final ViewGroup container) {
        activity = getActivity();
        presenter = createPresenter();
        // attachToRoot is false because the fragment manager attaches the returned view; the
        // container only supplies layout params.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Fragment是否依附于Activity
     */
    private boolean isActive() {
        return isAdded() && !isRemoving();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity instead of the default fragment context; this is null while
        // the fragment is not attached.
        return getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        if(loadingDialog == null){
            this.loadingDialog = BaseLoadingDialog.newInstance();
        }
      // Uses the fragment manager of the activity captured at attach or view creation; calling
      // this before attach fails on a null activity. The flag also covers a show whose
      // transaction has not run yet.
      if (!loadingShown) {
          loadingShown = true;
          loadingDialog.show(activity.getSupportFragmentManager(), "BaseLoadingDialog");
      }
   }

    @Override
    public void hideLoading() {
        // Cleared before the null check, so the next showLoading shows the dialog again even if no
        // dialog was created yet.
        loadingShown = false;
        if(loadingDialog != null){
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResult(int code, Object data) {
    }

    public View findViewByIdName(Context context, String id) {
        // Resolves the id name through ResUtil against the activity, and returns null if called
        // before the view was created.
        return rootView == null?null:rootView.findViewById(ResUtil.getIdentifier(getActivity(), "id", id));
    }

    public abstract int getLayoutId();

    /** 初始化视图  */
    public abstract void initView();

    public abstract void initData();

    public abstract P createPresenter();

    public abstract void loadData();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        // Either this call or setUserVisibleHint can be the one that completes the load condition,
        // so both try lazyLoad.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        lazyLoad();
    }

    public boolean lazyLoad() {
        return loadIfReady(false);
    }


    /** 可见且Activity已创建时加载数据，reload为true时允许重复加载 */
    public boolean loadIfReady(boolean reload) {
        // Example: setUserVisibleHint(true) arrives before onActivityCreated, so isActivityCreated
        // is false and this returns false. onActivityCreated then sets it, loadData runs and
        // isLoaded becomes true. Later visibility changes return false unless reload is true.
        if (isUserVisible && isActivityCreated && (!isLoaded || reload)) {
            //执行懒加载
            loadData();
            isLoaded = true;
            return true;
        }
        return false;
    }


    public void removeFragment(Fragment fragment) {
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            List<Fragment> fragments = ma.getFragments();
            // Indexes are computed while the removed fragment is still in the list. It is removed
            // only after the switch.
            int index = fragments.indexOf(fragment);
            // Assumes the removed fragment is in the list and not first; an index of -1 or 0 makes
            // this index invalid.
            Fragment previous = fragments.get(index - 1);
            // When the previous page is one of these dialog pages, the page at the activity's
            // selectedIndex is shown instead of the previous one. Example: [Home, A, B] with B
            // removed gives previous A, which is not a dialog page, so showFragment(1) runs and
            // then B is dropped.
            if (previous instanceof HomeDialog
                    || previous instanceof GiftDialog
                    || previous instanceof UserCenterDialog
                    || previous instanceof ActionDialog
                    || previous instanceof ServiceDialog) {
                Fragment fragmentHome = fragments.get(ma.selectedIndex);
                int indexOfHome = fragments.indexOf(fragmentHome);
                ma.showFragment(indexOfHome);
            } else {
                ma.showFragment(fragments.indexOf(previous));
            }
            fragments.remove(fragment);
        }
    }

    public void addFragment(Fragment fragment) {
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            List<Fragment> fragments = ma.getFragments();
            fragments.add(fragment);
            // indexOf returns the first match, so a fragment that is in the list only once
            // resolves to the last index.
            int index = fragments.indexOf(fragment);
            ma.showFragment(index);
        }
    }
}
