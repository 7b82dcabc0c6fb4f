/*
 * Shows a paged list of open-server entries for one class id, filling it first from a locally
 * cached JSON copy and then from the server. Both createContentView and onLazyLoad call initList,
 * which runs only after both have happened; it wires the list, shows any cached rows and requests
 * page 1. Each response goes through requestServerList's callback into handleServerItems and
 * appendItems, which change the serverItems list that the adapter holds. Page 1 replaces the list
 * and later pages append to it. Pull-to-refresh restarts at page 1, load-more steps currentPage
 * forward, and a failed page steps it back.
 */
package com.jalvaza.sdk.mvp.view.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.RequestCallback;
import com.jalvaza.sdk.adapter.server.ServerListAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.home.ServerItemBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each page with more data to come is written back to the cache key for classId 1, 2 or 3, so the
 * next opening can show rows before the network answers.
 */
public class ServerListDialog extends BaseDialogView {

    private View rootView;
    /**
     * Set only by onLazyLoad. initList runs from both createContentView and onLazyLoad, and this
     * flag with rootView makes it do its work only once both have happened.
     */
    private boolean viewReady;

    /**
     * Assigned only inside initList, so callbacks that reach it assume initList has already run.
     */
    private XListView serverListView;
    private View loadingView;
    private ServerListAdapter serverListAdapter;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private List<ServerItemBean> serverItems = new ArrayList<>();
    /**
     * 1-based number of the page most recently requested; handleServerItems and appendItems read
     * it to tell a first page from a later one.
     */
    private int currentPage = 1;
    /**
     * Replaced in initList by the "class_id" argument; Bundle.getInt gives 0 when that key is
     * missing, which matches no cache key.
     */
    private int classId = 1;
    /**
     * -1: 初始状态或请求进行中, 1: 请求成功, 2: 请求失败
     */
    private int refreshState = -1;

    /**
     * The class id travels as a fragment argument so initList can read it back after the dialog is
     * created.
     */
    public static ServerListDialog newInstance(int classId) {
        ServerListDialog serverListDialog = new ServerListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("class_id", classId);
        serverListDialog.setArguments(bundle);
        return serverListDialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        rootView = layoutInflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_strategy_list"), null);
        initList();
        return rootView;
    }

    private void initList() {

        // If createContentView runs first, viewReady is still false and this returns; onLazyLoad
        // then sets it and repeats the call. In the other order, rootView is null on the first
        // call.
        if (null == rootView || !viewReady) {
            return;
        }

        Bundle bundle = getArguments();
        if (null != bundle) {
            classId = bundle.getInt("class_id");
        }


        serverListView = findView(rootView, "rv_strategy_list");
        loadingView = findView(rootView, "include_loading_dataRoot");
        setupListListener();
        // The adapter is built around serverItems itself rather than a copy.
        serverListAdapter = new ServerListAdapter(activity, serverItems);
        serverListView.setAdapter(serverListAdapter);

        // 读取本地缓存
        String cacheJson = "";
        // Ids 1 to 3 each have their own cache key; any other id leaves cacheJson empty, so
        // nothing is read from the cache.
        switch (classId) {
            case 1:
                cacheJson = SpUtil.getString(activity, "key_openserver_list_class_one");
                break;
            case 2:
                cacheJson = SpUtil.getString(activity, "key_openserver_list_class_two");
                break;
            case 3:
                cacheJson = SpUtil.getString(activity, "key_openserver_list_class_three");
                break;
            default:
                break;
        }

        Type itemJsonType = new TypeToken<List<ServerItemBean>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson returns null for an empty string, and the null check below treats that the same as
        // an empty cached list.
        List<ServerItemBean> cacheItems = gson.fromJson(cacheJson, itemJsonType);

        // With no cache the loading view stays up until the first response; otherwise cached rows
        // show at once and load-more is held off until onSuccess or onError turns it back on.
        if (null == cacheItems || 0 >= cacheItems.size()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // appendItems clears the list on page 1 before adding. For example, 10 cached rows end
            // up as exactly 10 rows, not 20.
            serverItems.addAll(cacheItems);
            handleServerItems(cacheItems);
            serverListView.setPullLoadEnable(false, false);
        }

        // The server is asked for page 1 even when cached rows are already showing.
        requestServerList(currentPage);
    }

    private void setupListListener() {
        // Pull-to-refresh stays off until the first response turns it on in onSuccess or onError.
        serverListView.setPullRefreshEnable(false);

        serverListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A state of -1 means the first or a refresh request is still out, so a refresh in
                // that state is ignored and requests cannot pile up.
                if (-1 != refreshState) {
                    // 刷新
                    serverListView.setPullLoadEnable(true, true);
                    XListViewFooter footer = serverListView.getFooterView();
                    if (null != footer) {
                        footer.setState(XListViewFooter.STATE_NORMAL);
                    }
                    // Resetting to page 1 makes appendItems clear the old rows when the fresh page
                    // arrives.
                    currentPage = 1;
                    requestServerList(currentPage);
                    refreshState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // 分页加载
                currentPage++;
                requestServerList(currentPage);
            }
        });

    }

    /**
     * Sends the class, a fixed type of "1", the resource id from the SDK's initial info and the
     * page number, and handles the answer through the presenter.
     */
    private void requestServerList(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("class", String.valueOf(classId));
        params.put("type", "1");
        params.put("resource_id", LewanSDK.getInstance().getmInitialInfo().getResource_id());
        params.put("page", String.valueOf(page));
        Observable<BaseModel<List<ServerItemBean>>> observable = presenter.getApiLeWanService(activity).getOpenServerList(params);
        presenter.addDisposable(observable, new RequestCallback<BaseModel<List<ServerItemBean>>>() {
            @Override
            public void onSuccess(BaseModel<List<ServerItemBean>> baseModel) {

                // Each success ends the loading state: load-more and refresh are turned back on,
                // the spinner is hidden and the refresh header is stopped.
                serverListView.setPullLoadEnable(true, true);
                refreshState = 1;
                serverListView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                serverListView.stopRefresh();

                if (null != baseModel) {
                    // 后面没有数据
                    if (0 == baseModel.getIsContinue()) {
                        // When page 1 reports no continuation, the list gets a transparent
                        // background and load-more is turned off. getData is not read in this
                        // branch, so any cached rows stay as they were.
                        if (page <= 1) {
                            serverListView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                            serverListView.setPullLoadEnable(false, false);
                        } else {
                            // On a later page, the footer is switched to its no-more-data state
                            // instead.
                            serverListView.noMoreData();
                        }

                    } else {
                        // 后面还有数据
                        List<ServerItemBean> data = baseModel.getData();
                        // Each such page overwrites the cache for its class, so the cache holds
                        // the data of the last page stored, serialized by Gson.
                        handleServerItems(data);
                        Gson gson = new Gson();
                        String serverJson = gson.toJson(data);
                        switch (classId) {
                            case 1:
                                SpUtil.putString(activity, "key_openserver_list_class_one", serverJson);
                                break;
                            case 2:
                                SpUtil.putString(activity, "key_openserver_list_class_two", serverJson);
                                break;
                            case 3:
                                SpUtil.putString(activity, "key_openserver_list_class_three", serverJson);
                                break;
                            default:
                                break;
                        }
                    }

                } else {
                    // A null body is handled like an empty first page.
                    serverListView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    serverListView.setPullLoadEnable(false, false);
                }
            }

            @Override
            public void onError(String message) {
                serverListView.setPullLoadEnable(true, true);
                // A state of 2 leaves refresh usable again after a failure.
                refreshState = 2;
                // Rolls back the increment made in onLoadMore. For example, if page 3 fails,
                // currentPage goes from 3 back to 2, so the next load-more asks for page 3 again.
                if (page > 1) {
                    currentPage = page - 1;
                }
                serverListView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                serverListView.stopRefresh();
                serverListView.stopLoadMore();
                // The empty state is shown only when no rows, whether cached or loaded, are on
                // screen.
                if (0 == serverItems.size()) {
                    serverListView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    serverListView.setPullLoadEnable(false, false);
                }
                ToastUtil.showToast(activity, message);
            }
        });
    }

    /**
     * A non-empty batch stops the load-more footer, gives the list a white background and appends
     * the rows. An empty first page with rows already showing only marks the end of the data, an
     * empty first page with no rows shows the transparent empty state, and an empty later page
     * marks the end.
     */
    private void handleServerItems(List<ServerItemBean> newServerItems) {
        if (null != newServerItems && 0 < newServerItems.size()) {
            serverListView.stopLoadMore();
            serverListView.setBackgroundResource(ResUtil.getColorId(activity, "white"));
            appendItems(newServerItems);
        } else {
            if (currentPage <= 1) {
                if (0 < serverItems.size()) {
                    // 还有缓存就不去理会没有数据的情况
                    serverListView.noMoreData();
                } else {
                    serverListView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    serverListView.setPullLoadEnable(false, false);
                }
            } else {
                serverListView.noMoreData();
            }
        }
    }

    /**
     * Does nothing before initList has made the adapter. On page 1 the rows are replaced; for
     * example, 8 rows on page 1 and then 8 on page 2 give 16 rows.
     */
    private void appendItems(List<ServerItemBean> newServerItems) {
        if (null != serverListAdapter && newServerItems.size() > 0) {
            if (1 == currentPage) {
                serverItems.clear();
            }

            serverItems.addAll(newServerItems);
            serverListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // This presenter is built with no arguments, while the login dialogs pass the activity and
        // the view.
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Full screen, with a white window background behind the list.
        return new BaseDialogParams(activity)
                .setFullScreen(true)
                .setDialogWindowBgResId(ResUtil.getColorId(activity, "white"));
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void onLazyLoad() {
        // The flag must be set before initList is called, or the guard in initList would return at
        // once.
        viewReady = true;
        initList();
    }
}
