/*
 * Shows the signed-in user's gifts of one kind in a paged list that loads more on pull. initData
 * runs only after loadData marks the fragment ready. It wires the list and shows any cached copy
 * for this user at once, then asks loadPage for page 1. The loadPage callbacks update the list
 * through showList, refresh the cache, and turn load-more off once the server reports no further
 * pages. currentPage and loadState are shared by the list listeners, the bus subscriber and these
 * callbacks. Posting a GiftItemData of type 2 on RxBus reloads from page 1.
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

public class GiftMyWashFragment extends BaseFragment<BasePresenter> {
    private XListView listView;
    private GiftListAdapter adapter;
    private List<GiftItemData> giftList = new ArrayList<>();
    private View loadingView;
    /**
     * Set only by loadData; initData does nothing until this is true and rootView exists.
     */
    private boolean mIsPrepared;
    /**
     * showList replaces the list when this is 1 and appends for any later page.
     */
    private int currentPage = 1;//滑动 页码
    // -1 while a reload is pending, 1 after a successful load, 2 after a failed one
    private int loadState = -1;

    /**
     * Creates a new instance.
     */
    public static GiftMyWashFragment newInstance() {
        return new GiftMyWashFragment();
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(activity,"jalvaza_lewan_sdk_dialog_gift_type_list");
    }

    @Override
    public void initView() {
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter(activity,this);
    }

    @Override
    public void loadData() {
        mIsPrepared = true;
        initData();
    }

    @Override
    public void initData() {
        if (rootView != null && mIsPrepared) {
            listView= rootView.findViewById(ResUtil.getId(activity,"rv_gift_allList"));
            loadingView=rootView.findViewById(ResUtil.getId(activity,"include_loading_dataRoot"));
            listView.setPullLoadEnable(true, true);
            // Pull-to-refresh stays off until the first request answers; both callbacks turn it
            // back on.
            listView.setPullRefreshEnable(false);
            listView.setDividerHeight(0);
            listView.setXListViewListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {
                    // A refresh is ignored while an earlier reload has not yet reported back;
                    // loadState goes to -1 here and to 1 or 2 in the callbacks.
                    if (-1 != loadState) {
                        // Load-more and the footer are reset because a previous last page may have
                        // switched them off.
                        listView.setPullLoadEnable(true, true);
                        XListViewFooter footer = listView.getFooterView();
                        if (footer != null) {
                            footer.setState(XListViewFooter.STATE_NORMAL);
                        }
                        currentPage = 1;
                        loadPage(currentPage);
                        loadState = -1;
                    }
                }

                @Override
                public void onLoadMore() {
                    // The page is advanced before the request and rolled back if it fails, so the
                    // next load-more asks for the same page again.
                    currentPage++;
                    loadPage(currentPage);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Click positions run one ahead of giftList, so position 0 is skipped; for
                    // example position 3 opens giftList.get(2).
                    if (position - 1 >= 0 && (position - 1) < giftList.size()) {
                        GiftDetailDialog dialogView=GiftDetailDialog.newInstance(giftList.get(position-1));
                        addFragment(dialogView);
                    }
                }
            });
            adapter =new GiftListAdapter(activity,giftList);
            listView .setAdapter(adapter);

            RxBus.getInstance().subscribe(activity,GiftItemData.class, new Consumer() {
                @Override
                public void accept(Object obj) throws Exception {
                    if (obj instanceof GiftItemData){
                        GiftItemData data=(GiftItemData)obj;
                        // Only events whose type parses to 2 trigger a reload; with currentPage at
                        // 1, showList then replaces the list.
                        if(giftList!=null&&adapter!=null&&Integer.valueOf(data.getType())==2){
                            currentPage=1;
                            loadPage(currentPage);
                        }
                    }
                }
            });
            // The cache key is the stored user id followed by "wash", so each user keeps a
            // separate copy.
            String userId=SpUtil.getString(activity,"key_user_uid");
            String washListCache = SpUtil.getString(activity, userId + "wash");
            Type type = new TypeToken<List<GiftItemData>>(){}.getType();
            List<GiftItemData> gifts = new Gson().fromJson(washListCache, type);
            // A non-empty cache fills the list while the network page loads; otherwise the loading
            // view covers the empty list.
            if (gifts != null && gifts.size() > 0) {
                showList(gifts);
            }else{
                loadingView.setVisibility(View.VISIBLE);
            }
            loadPage(currentPage);
        }


    }
    /**
     * Requests one page of the user's gifts. The request is built only when the SDK's initial info
     * is present and UserStore has an entry for the stored user id. It sends the first entry's
     * short uid, type "1", the page number and the resource id. page is final so the callbacks
     * know which page answered.
     */
    private void loadPage(final int page){
        final String param = String.valueOf(page);
        Observable<BaseModel<List<GiftItemData>>> observable=null;
        Map<String,String> maps=new HashMap<>();
        List<UserInfo> userList = UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"));
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if(initialInfo!=null&&userList!=null&&userList.size()>0){
            maps.put("uid",userList.get(0).getShort_uid());
            maps.put("type","1");
            maps.put("page",param);
            maps.put("resource_id",initialInfo.getResource_id());
            observable = presenter.getApiLeWanService(activity).getMyGiftList(maps);
        }
        presenter.addDisposable(observable, new RequestCallback<BaseModel<List<GiftItemData>>>() {


            @Override
            public void onSuccess(BaseModel<List<GiftItemData>> model) {
                loadState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                if(model!=null){
                    List<GiftItemData> gifts =model.getData();
                    // Only a non-empty page updates the list and the cache, and the cache then
                    // holds just that page's items rather than the whole list.
                    if (gifts != null && gifts.size() > 0) {
                        showList(gifts);
                        String json = new Gson().toJson(gifts);
                        String userId=SpUtil.getString(activity,"key_user_uid");
                        SpUtil.putString(activity,userId + "wash",json);
                    }
                    // An isContinue of 0 means no further pages. An empty first page with nothing
                    // listed turns load-more off and clears the background; otherwise the footer
                    // shows the end of data.
                    if (model.getIsContinue() == 0) {
                        if (page <= 1 && giftList.size() == 0) {
                            listView.setBackgroundResource(ResUtil.getColorId(activity,"transparent"));
                            listView.setPullLoadEnable(false, false);
                        } else {
                            listView.noMoreData();
                        }
                    }
                }else{
                    listView.setBackgroundResource(ResUtil.getColorId(activity,"transparent"));
                    listView.setPullLoadEnable(false, false);
                }

            }
            @Override
            public void onError(String errorMsg) {
                loadState = 2;
                // For example, a failed page 3 leaves currentPage at 2, while a failed page 1
                // leaves it at 1.
                if (page > 1) {
                    currentPage = page - 1;
                }
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
                // With nothing listed, load-more is turned off and the background cleared, as on
                // an empty first page.
                if (giftList.size() == 0) {
                    listView.setBackgroundResource(ResUtil.getColorId(activity,"transparent"));
                    listView.setPullLoadEnable(false, false);
                }
                ToastUtil.showToast(activity, errorMsg);
            }
        });
    }

    private void showList(List<GiftItemData> gifts) {
        // Ends any load-more spinner and restores the white background that the empty-state paths
        // set to transparent.
        listView.stopLoadMore();
        listView.setBackgroundResource(ResUtil.getColorId(activity,"white"));
        // Page 1 replaces whatever is shown, including a cached copy. For example, if the cache
        // showed 10 items and page 1 returns 8, the list ends with 8.
        if (currentPage == 1) {
            giftList.clear();
        }
        giftList.addAll(gifts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().dispose();
    }
}
