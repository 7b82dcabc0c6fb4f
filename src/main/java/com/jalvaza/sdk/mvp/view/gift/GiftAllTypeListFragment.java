/*
 * Shows this game's gifts for the logged-in account in an XListView, one page at a time. loadData
 * marks the page visible and runs initData, which wires the list, shows the account's cached gifts
 * from SpUtil if there are any, and requests page one. requestGifts sends the account's short uid,
 * the page and the resource id; showGifts replaces the rows on page one and appends them on later
 * pages, and each non-empty answer overwrites the account's cache. pageIndex and refreshState are
 * shared between the pull listeners and the request callbacks.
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
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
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
 * 礼包列表：本游戏的全部礼包，分页加载，先显示缓存；点击打开礼包详情。
 */
public class GiftAllTypeListFragment extends BaseFragment<BasePresenter> {
    private XListView listView;
    private View loadingView;
    private GiftListAdapter adapter;
    private List<GiftItemData> gifts = new ArrayList<>();
    /**
     * Set by loadData; initData does nothing until it is true.
     */
    private boolean isPageVisible;
    /**
     * The 1-based page to ask for; onLoadMore raises it before asking, and a failed later page
     * moves it back so the same page is asked for again.
     */
    private int pageIndex = 1;
    // 1 表示成功，2 表示失败
    private int refreshState = -1;

    public static GiftAllTypeListFragment newInstance() {
        return new GiftAllTypeListFragment();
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
        // Returns until loadData has set isPageVisible and the root view exists, so the list is
        // built only once the page is shown.
        if (rootView == null || !isPageVisible) {
            return;
        }
        listView = rootView.findViewById(ResUtil.getId(activity, "rv_gift_allList"));
        loadingView = rootView.findViewById(ResUtil.getId(activity, "include_loading_dataRoot"));

        // Pull-up loading is on from the start, while pull-down refresh stays off until the first
        // answer or failure turns it on in requestGifts.
        listView.setPullLoadEnable(true, true);
        listView.setPullRefreshEnable(false);
        // 取消分割线
        listView.setDividerHeight(0);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // refreshState is -1 from the start until the first answer, and again right after
                // a refresh is sent, so a pull made while that request is pending is ignored;
                // otherwise the footer leaves its no-more state and paging starts over at page 1.
                if (-1 != refreshState) {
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
                // The page number rises before the request; if that page fails, onError lowers it
                // again, e.g. page 3 failing leaves pageIndex at 2.
                pageIndex++;
                requestGifts(pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表头部占了一个位置
                if (position - 1 >= 0 && position - 1 < gifts.size()) {
                    // Position 3 opens gifts.get(2); the bounds check also skips the header at
                    // position 0 and any position past the data.
                    addFragment(GiftDetailDialog.newInstance(gifts.get(position - 1)));
                }
            }
        });
        // The adapter holds the same gifts list that showGifts changes in place, so
        // notifyDataSetChanged is enough to redraw it.
        adapter = new GiftListAdapter(activity, gifts);
        listView.setAdapter(adapter);

        // 读取缓存
        String cacheJson = SpUtil.getString(activity, cacheKey());
        Type listGiftType = new TypeToken<List<GiftItemData>>() {
        }.getType();
        // Gson gives null when nothing was stored, and then the loading view shows instead of
        // cached rows.
        List<GiftItemData> cachedGifts = new Gson().fromJson(cacheJson, listGiftType);
        if (cachedGifts != null && cachedGifts.size() > 0) {
            // pageIndex is still 1 here, so the cached rows fill an empty list and the first
            // server answer replaces them rather than adding to them.
            showGifts(cachedGifts);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Page 1 is requested even when cached rows were shown.
        requestGifts(pageIndex);
    }

    /** 缓存按账号保存，领取过的礼包带着自己的礼包码 */
    private String cacheKey() {
        // The uid and the suffix are joined, e.g. uid "u42" gives the key "u42all".
        return SpUtil.getString(activity, "key_user_uid") + "all";
    }

    // 拉取礼包数据
    private void requestGifts(final int _page) {
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        // Without init info there is no resource id, so no request is sent and the list stays as
        // it is.
        if (null == initialInfo) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        List<UserInfo> userInfos = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
        // The first stored user for the current account supplies the short uid; with none, an
        // empty uid is sent.
        map.put("uid", null != userInfos && userInfos.size() > 0 ? userInfos.get(0).getShort_uid() : "");
        map.put("page", String.valueOf(_page));
        map.put("resource_id", initialInfo.getResource_id());
        Observable<BaseModel<List<GiftItemData>>> observable = presenter.getApiLeWanService(activity).getAllGiftList(map);
        presenter.addDisposable(observable, new RequestCallback<BaseModel<List<GiftItemData>>>() {
            @Override
            public void onSuccess(BaseModel<List<GiftItemData>> listBaseModel) {
                // Any answer turns on pull-down refresh, hides the first-load spinner and ends a
                // running refresh.
                refreshState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                if (null != listBaseModel) {
                    List<GiftItemData> _gifts = listBaseModel.getData();
                    if (null != _gifts && _gifts.size() > 0) {
                        showGifts(_gifts);

                        // 存入缓存
                        SpUtil.putString(activity, cacheKey(), new Gson().toJson(_gifts));
                    }
                    // getIsContinue 0 means the server has no further pages: with rows on screen
                    // the footer shows no more data, and with an empty first page load-more is
                    // switched off and the background cleared.
                    if (listBaseModel.getIsContinue() == 0) {
                        if (_page > 1 || gifts.size() > 0) {
                            listView.noMoreData();
                        } else {
                            listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                            listView.setPullLoadEnable(false, false);
                        }
                    }
                } else {
                    // A null body is handled like an empty first page.
                    listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
            }

            @Override
            public void onError(String message) {
                refreshState = 2;
                // Undoes the raise made by onLoadMore so the next pull asks for the failed page
                // again; a failed page 1 leaves pageIndex at 1.
                if (_page > 1) {
                    pageIndex = _page - 1;
                }
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                // Both stop calls are made, so whichever pull started this request is ended.
                listView.stopLoadMore();
                listView.stopRefresh();
                // Rows already on screen stay; only an empty list turns paging off and clears the
                // background.
                if (gifts.size() == 0) {
                    listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
                ToastUtil.showToast(activity, message);
            }
        });
    }

    private void showGifts(List<GiftItemData> _gifts) {
        // Called for cached rows and for server pages alike, so it ends a pending load-more and
        // sets the white background used while rows exist.
        listView.stopLoadMore();
        listView.setBackgroundResource(ResUtil.getColorId(activity, "white"));
        // pageIndex, not the page of the answer, decides: on page 1 the rows (cached or older) are
        // replaced, on later pages the new rows are appended.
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
        // From here on the page counts as visible; initData then builds the list and sends the
        // first request.
        isPageVisible = true;
        initData();
    }
}
