/*
 * Shows a paged, full-screen list of strategy items for one class id taken from the arguments.
 * Loading starts in initListData once both the view exists and onLazyLoad has run. It first fills
 * the list from a JSON cache in preferences for the guide and action types, then requests page 1.
 * Each successful response appends to the shared items list, overwrites the cache and decides
 * whether more pages exist, while an error rolls the page counter back. Pull-to-refresh restarts
 * at page 1, and tapping an item opens an action detail dialog or a web dialog.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvaza.sdk.RequestCallback;
import com.jalvaza.sdk.adapter.StrategyListAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.strategy.StrategyItemBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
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

public class StrategyListDialog extends BaseDialogView {
    /**
     * Backing list handed to the adapter. It is changed only in appendItems, which then calls
     * notifyDataSetChanged.
     */
    private List<StrategyItemBean> items = new ArrayList<>();
    private StrategyListAdapter adapter;
    private View rootView;
    private XListView listView;
    private View loadingView;
    private boolean isStarted;
    private int page = 1;
    private int classId = 1;
    public static final int TYPE_GUIDE = 1;
    public static final int TYPE_ACTION = 6;
    private int loadState = -1;//-1-初始/刷新中 1-加载成功 2-加载失败

    public static StrategyListDialog newInstance(int classId) {
        StrategyListDialog dialog = new StrategyListDialog();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_strategy_list"), null);
        initListData();
        return rootView;
    }

    private void initListData() {
        // Both createContentView and onLazyLoad call this; the load runs only once the view exists
        // and onLazyLoad has set isStarted, whichever comes last.
        if (rootView == null || !isStarted) {
            return;
        }
        //初始化参数，进行网络请求,防空操作
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt gives 0 when the key is missing, and 0 matches neither cached type.
            classId = arguments.getInt("class_id");
        }
        listView = findView(rootView, "rv_strategy_list");
        loadingView = findView(rootView, "include_loading_dataRoot");
        setListListeners();
        adapter = new StrategyListAdapter(activity, items);
        listView.setAdapter(adapter);
        String cachedJson = "";
        // Only TYPE_GUIDE and TYPE_ACTION have a cache key; any other class id leaves the string
        // empty, so nothing is preloaded and the loading view shows.
        switch (classId) {
            case TYPE_GUIDE:
                cachedJson = SpUtil.getString(activity, "key_strateg_list_gone");
                break;
            case TYPE_ACTION:
                cachedJson = SpUtil.getString(activity, "key_strateg_list_action");
                break;
            default:
                break;
        }
        Type type = new TypeToken<List<StrategyItemBean>>() {
        }.getType();
        // A null or empty result from the cache falls through to the loading view.
        List<StrategyItemBean> cachedItems = new Gson().fromJson(cachedJson, type);
        if (cachedItems != null && cachedItems.size() > 0) {
            appendItems(cachedItems);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The network request runs even when cached items are shown. Since page is 1, appendItems
        // clears the cached entries when fresh data arrives.
        requestPage(page);

    }

    private void setListListeners() {
        // Load-more starts enabled and refresh stays off until the first request returns, when
        // either callback turns it on.
        listView.setPullLoadEnable(true, true);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(10);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh is ignored while loadState is -1, so a pull during the initial load or
                // another refresh starts no second page-1 request. Setting -1 afterwards keeps it
                // blocked until a callback sets 1 or 2.
                if (-1 != loadState) {
                    listView.setPullLoadEnable(true, true);
                    XListViewFooter footerView = listView.getFooterView();
                    if (footerView != null) {
                        footerView.setState(XListViewFooter.STATE_NORMAL);
                    }
                    page = 1;
                    requestPage(page);
                    loadState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request and rolled back on error, so a failed
                // load-more asks for that page again on the next try.
                page++;
                requestPage(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are one ahead of items, so position 0 and anything past the end are
                // ignored. Items without a share URL open nothing.
                if (position - 1 >= 0 && position - 1 < items.size()) {
                    StrategyItemBean strategyItemBean = items.get(position - 1);
                    if (!TextUtils.isEmpty(strategyItemBean.getShare_url())) {
                        if (classId == TYPE_ACTION) {
                            ActionDeatilDialog detailDialog = ActionDeatilDialog.newInstance(strategyItemBean.getId());
                            showChildDialog(detailDialog);
                        } else {
                            WebDialog webDialog = WebDialog.newInstance(getStringByName("main_activity_sdk_gong_detail")
                                    , strategyItemBean.getShare_url(),
                                    WebDialogLayoutEnums.LAYOUT_NAME_STRATEGY.getLayoutName());
                            showChildDialog(webDialog);
                        }
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the field. The callbacks read this captured value, and only onError
     * writes back to the field.
     */
    private void requestPage(final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(classId));
        map.put("resource_id", LewanSDK.getInstance().getmInitialInfo().getResource_id());
        map.put("page", String.valueOf(page));
        Observable<BaseModel<List<StrategyItemBean>>> observable = presenter.getApiLeWanService(activity)
                .getStrategyList(map);
        presenter.addDisposable(observable, new RequestCallback<BaseModel<List<StrategyItemBean>>>() {
            @Override
            public void onSuccess(BaseModel<List<StrategyItemBean>> model) {
                loadState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                // A null model is handled as an empty result: the background turns transparent and
                // load-more is switched off, while current items stay in place.
                if (model == null) {
                    listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                } else {
                    int isContinue = model.getIsContinue();
                    List<StrategyItemBean> data = model.getData();
                    appendItems(data);
                    //缓存
                    String strategyListString = new Gson().toJson(data);
                    switch (classId) {
                        case TYPE_GUIDE:
                            SpUtil.putString(activity, "key_strateg_list_gone", strategyListString);
                            break;
                        case TYPE_ACTION:
                            SpUtil.putString(activity, "key_strateg_list_action", strategyListString);
                            break;
                        default:
                            break;
                    }
                    // isContinue 0 means no further pages. If page 1 returns no data, appendItems
                    // returns early and any cached items remain, so items is non-empty and only
                    // noMoreData is called.
                    if (isContinue == 0) {
                        if (page <= 1) {
                            if (items.size() == 0) {
                                listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                                listView.setPullLoadEnable(false, false);
                            } else {
                                listView.noMoreData();
                            }
                        } else {
                            listView.noMoreData();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                loadState = 2;
                // Rolls the field back to the previous page, e.g. a failed request for page 3 sets
                // page to 2. A failed page 1 leaves it at 1.
                if (page > 1) {
                    StrategyListDialog.this.page = page - 1;
                }
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopLoadMore();
                listView.stopRefresh();
                ToastUtil.showToast(activity, error);
                // The error switches to the empty state only when nothing is shown, so items
                // already loaded or cached stay visible.
                if (items.size() == 0) {
                    listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
            }
        });
    }


    private void appendItems(List<StrategyItemBean> items) {
        // Null or empty data returns before stopLoadMore, so the list is neither cleared nor
        // redrawn.
        if (items == null || items.size() <= 0) {
            return;
        }
        listView.stopLoadMore();
        listView.setBackgroundResource(ResUtil.getColorId(activity, "white"));
        // Reads the page field, not the request's page. On page 1 the cached or older items are
        // replaced instead of duplicated.
        if (page == 1) {
            this.items.clear();
        }
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built without activity or view. requestPage passes the activity to getApiLeWanService
        // itself.
        return new BasePresenter();
    }

    /**
     * 创建dialog本身的一些特性
     */
    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true).setDialogWindowBgResId(ResUtil.getColorId(activity, "white"));
    }

    /**
     * 创建dialog的标题的一些信息
     */
    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void onLazyLoad() {
        // Marks the dialog started and retries initListData, which returns early until
        // createContentView has set rootView.
        isStarted = true;
        initListData();
    }
}
