/*
 * Shows the signed-in user's received gifts as a paged list with load-more and pull-to-refresh.
 * loadData marks the page visible and runs initData, which wires the list, shows any cached gifts
 * stored under the user's uid, then requests page 1. requestGifts sends uid, page and resource id.
 * Its result goes to showGifts, which replaces the list on page 1 and appends on later pages, and
 * each non-empty page is written back to the cache. pageIndex and refreshState are shared between
 * the list callbacks, the request callbacks and a bus subscription that reloads page 1.
 */
package com.jalvaza.sdk.mvp.view.gift;

import android.view.View;
import android.widget.AdapterView;

import com.jalvaza.sdk.RequestCallback;
import com.jalvaza.sdk.adapter.gift.GiftListAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseFragment;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已领
 */

public class GiftMyGetFragment extends BaseFragment<BasePresenter> {
    private XListView listView;
    private View loadingView;
    private GiftListAdapter adapter;
    /**
     * The adapter's own backing list. showGifts changes it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<GiftItemData> gifts = new ArrayList<>();
    /**
     * Set only by loadData. initData does nothing until it is true.
     */
    private boolean isPageVisible;
    /**
     * One-based page number. Load-more increments it, refresh and the bus event reset it to 1, and
     * a failed later page rolls it back.
     */
    private int pageIndex = 1;
    // 1 表示成功，2 表示失败
    private int refreshState = -1;

    public static GiftMyGetFragment newInstance() {
        return new GiftMyGetFragment();
    }

    @Override
    public int getLayoutId() {

        return ResUtil.getLayoutId(activity, "jalvaza_lewan_sdk_dialog_gift_type_list");
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Both the inflated root and the visible flag are needed; without them the findViewById
        // calls below would have no view to search or would run before the page is shown.
        if (rootView == null || !isPageVisible) {
            return;
        }
        listView = rootView.findViewById(ResUtil.getId(activity, "rv_gift_allList"));
        loadingView = rootView.findViewById(ResUtil.getId(activity, "include_loading_dataRoot"));

        // Load-more is enabled from the start, while pull-to-refresh stays off until the first
        // response enables it.
        listView.setPullLoadEnable(true, true);
        listView.setPullRefreshEnable(false);
        // 取消分割线
        listView.setDividerHeight(0);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // refreshState is -1 from the moment a request is issued until its callback sets 1
                // or 2. Ignoring refresh in that window stops overlapping page-1 requests. After
                // issuing one, it is set back to -1.
                if (-1 != refreshState) {
                    // The footer is re-enabled and reset to normal because an earlier noMoreData
                    // or empty result may have disabled it.
                    listView.setPullLoadEnable(true, true);
                    XListViewFooter listViewFooter = listView.getFooterView();
                    if (null != listViewFooter) {
                        listViewFooter.setState(XListViewFooter.STATE_NORMAL);
                    }
                    pageIndex = 1;
                    requestGifts(pageIndex);
                    refreshState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request. On failure, onError steps it back so
                // the same page is asked for next time.
                pageIndex++;
                requestGifts(pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are offset by one from gifts: position 1 opens gifts[0].
                // Positions that fall outside the list, including 0, are ignored.
                if (position - 1 >= 0 && position - 1 < gifts.size()) {
                    GiftDetailDialog fragment = GiftDetailDialog.newInstance(gifts.get(position-1));
                    addFragment(fragment);
                }
            }
        });
        adapter = new GiftListAdapter(activity, gifts);
        listView.setAdapter(adapter);
        // Any GiftItemData posted on the bus whose type is 1 reloads from page 1. Because
        // pageIndex is 1, showGifts then replaces the list instead of appending.
        RxBus.getInstance().subscribe(activity, GiftItemData.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                if (o instanceof GiftItemData) {
                    GiftItemData data = (GiftItemData) o;
                    if (gifts != null && adapter != null) {
                        if (Integer.valueOf(data.getType()) == 1) {
                            pageIndex = 1;
                            requestGifts(pageIndex);
                        }
                    }
                }
            }
        });
        // 读取缓存
        String uid = SpUtil.getString(activity, "key_user_uid");
        // The cache key is the uid plus "get", the same key onSuccess writes to.
        String cacheJson = SpUtil.getString(activity, uid + "get");
        Type listGiftType = new TypeToken<List<GiftItemData>>() {
        }.getType();
        // Gson returns null for a null JSON string, so a missing cache gives null. Both null and
        // an empty list fall through to showing the loading view.
        List<GiftItemData> cachedGifts = new Gson().fromJson(cacheJson, listGiftType);
        if (cachedGifts != null && cachedGifts.size() > 0) {
            showGifts(cachedGifts);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The network request runs even when cached gifts were shown. Its page-1 result replaces
        // them because showGifts clears the list when pageIndex is 1.
        requestGifts(pageIndex);

    }

    // 拉取礼包数据
    private void requestGifts(int _page) {
        String page = String.valueOf(_page);
        Map<String, String> map = new HashMap<>();
        // No request is sent when there is no initial info or no stored user matches the saved
        // uid. Otherwise the first matching user's short uid is used.
        List<UserInfo> userInfos = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (null == initialInfo) {
            return;
        }
        if (null == userInfos || userInfos.size() <= 0) {
            return;
        }
        map.put("uid", userInfos.get(0).getShort_uid());
        // This list is requested with type "0".
        map.put("type", "0");
        map.put("page", page);
        map.put("resource_id", initialInfo.getResource_id());
        Observable<BaseModel<List<GiftItemData>>> observable = presenter.getApiLeWanService(activity).getMyGiftList(map);
        presenter.addDisposable(observable, new RequestCallback<BaseModel<List<GiftItemData>>>() {
            @Override
            public void onSuccess(BaseModel<List<GiftItemData>> listBaseModel) {
                // Setting refreshState to 1 re-arms onRefresh, and pull-to-refresh is enabled from
                // the first response on.
                refreshState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                if (null != listBaseModel) {
                    List<GiftItemData> _gifts = listBaseModel.getData();
                    // Only a non-empty page is shown and cached, and the cache is overwritten with
                    // just this page. After loading page 2, for example, the cache holds only page
                    // 2's items.
                    if (null != _gifts && _gifts.size() > 0) {
                        showGifts(_gifts);

                        // 存入缓存
                        String giftJson = new Gson().toJson(_gifts);
                        String uid = SpUtil.getString(activity, "key_user_uid");
                        SpUtil.putString(activity, uid + "get", giftJson);
                    }
                    // An isContinue of 0 marks the last page. If any gifts are shown, or this was
                    // a later page, the footer shows no-more-data. Otherwise the list gets the
                    // empty look: a transparent background and load-more off.
                    if (listBaseModel.getIsContinue() == 0) {
                        if (_page > 1 || gifts.size() > 0) {
                            listView.noMoreData();
                        } else {
                            listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                            listView.setPullLoadEnable(false, false);
                        }

                    }
                } else {
                    listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
            }

            @Override
            public void onError(String message) {
                // Setting refreshState to 2 re-arms refresh. Worked example: a load-more for page
                // 3 fails, pageIndex returns to 2, and the next load-more asks for page 3 again.
                refreshState = 2;
                if (_page > 1) {
                    pageIndex = _page - 1;
                }
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopLoadMore();
                listView.stopRefresh();
                // The empty look is applied only when nothing is shown, so a failed later page
                // keeps the gifts already loaded.
                if (gifts.size() == 0) {
                    listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
                ToastUtil.showToast(activity, message);

            }
        });
    }

    /**
     * Checks the field pageIndex rather than the page that was requested: at 1 it replaces the
     * list, otherwise it appends. The white background is the non-empty look that the empty-state
     * branches switch to transparent.
     */
    private void showGifts(List<GiftItemData> _gifts) {
        listView.stopLoadMore();
        listView.setBackgroundResource(ResUtil.getColorId(activity, "white"));
        if (pageIndex == 1) {
            gifts.clear();
        }
        gifts.addAll(_gifts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    @Override
    public void loadData() {
        // Marks the page visible before initData runs, so the guard in initData lets the setup
        // through.
        isPageVisible = true;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls dispose on the shared RxBus instance, the same bus that initData subscribes to.
        RxBus.getInstance().dispose();
    }
}
