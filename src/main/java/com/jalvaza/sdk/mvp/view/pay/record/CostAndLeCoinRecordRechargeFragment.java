/*
 * Shows one paged list of recharge records, game or coin as chosen by the requestType argument,
 * inside an XListView. initView binds the views, hooks up pull-to-refresh and load-more, and asks
 * for page 1. loadRecords fetches a page through the presenter's API service, and its callbacks
 * edit the records list that the adapter shares, then settle the list's footer, refresh state and
 * background. The page and loadState fields are shared between the list listener and the request
 * callbacks, and both listener paths go through loadRecords with the current page.
 */
package com.jalvaza.sdk.mvp.view.pay.record;

import android.os.Bundle;
import android.view.View;

import com.jalvaza.sdk.RequestCallback;
import com.jalvaza.sdk.adapter.paysadapter.CostAndRechargeLeCoinAdapter;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.pay.record.CostRecordInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseFragment;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class CostAndLeCoinRecordRechargeFragment extends BaseFragment<BasePresenter> {
    //消费列表
    private XListView listView;
    private CostAndRechargeLeCoinAdapter adapter;
    /**
     * The same list object is handed to the adapter in initView, so the callbacks change what is
     * shown by editing it in place and then notifying the adapter.
     */
    private List<CostRecordInfo> records = new ArrayList<>();
    /**
     * Next page to request, starting at 1; load-more raises it before asking, and a failed later
     * page lowers it again.
     */
    private int page = 1;
    //标志位，标志已经初始化完成
    private int loadState = -1;
    //加载数据dialog
    private View loadingView;
    /**记录类型：0为游戏充值记录，1为乐币充值记录*/
    private int requestType;

    /**
     * The type is kept in the fragment's arguments and read back in initView; 0 and 1 select the
     * two record requests.
     */
    public static CostAndLeCoinRecordRechargeFragment newInstance(int requestType) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        CostAndLeCoinRecordRechargeFragment fragment = new CostAndLeCoinRecordRechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(this.activity, "jalvaza_lewan_sdk_dialog_record_conten_layout");
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    @Override
    public void loadData() {

    }

    /**
     * 获取消费记录请求
     */
    private void loadRecords(int requestType, final int pageNo) {
        // For a type other than 0 or 1 the observable stays null, so no request is sent and
        // neither callback runs.
        Observable<BaseModel<List<CostRecordInfo>>> observable = null;
        switch (requestType) {
            case 0:
                //游戏充值记录
                observable = presenter.getApiService(activity).getGameRechargeRecords(String.valueOf(pageNo));
                break;
            case 1:
                //乐币充值记录
                observable = presenter.getApiService(activity).getLeCoinRechargeRecords(String.valueOf(pageNo));
                break;
            default:
                break;
        }
        if (observable != null) {
            // Both callbacks first mark loading as finished, turn pull-to-refresh on (it starts
            // off in initView) and hide the loading view, before looking at the result.
            presenter.addDisposable(observable, new RequestCallback<BaseModel<List<CostRecordInfo>>>() {
                @Override
                public void onSuccess(BaseModel<List<CostRecordInfo>> model) {
                    //设置为已初始化完成
                    loadState = 1;
                    listView.setPullRefreshEnable(true);
                    loadingView.setVisibility(View.GONE);
                    listView.stopRefresh();
                    if (model != null) {
                        List<CostRecordInfo> data = model.getData();
                        if(adapter != null){
                            // Clearing only for the page-1 answer lets later pages append, and a
                            // refresh, which asks for page 1, replaces the list.
                            if (pageNo == 1) {
                                records.clear();
                            }
                            // A null data list counts as an empty page.
                            if (data != null && data.size() > 0) {
                                records.addAll(data);
                                adapter.notifyDataSetChanged();
                                listView.stopLoadMore();
                            } else {
                                // With nothing at all to show after asking for page 1, the list
                                // turns transparent and load-more is switched off; otherwise the
                                // footer marks the end of data. For example, page 3 coming back
                                // empty keeps the rows of pages 1 and 2 and marks the end.
                                if ((pageNo <= 1) && (records.size() == 0)) {
                                    listView.setBackgroundResource(ResUtil.getColorId(
                                            activity, "transparent"));
                                    listView.setPullLoadEnable(false, false);
                                } else {
                                    listView.noMoreData();
                                }
                            }
                        }
                    } else {
                        // A null model is treated like an empty first page, whichever page was
                        // asked for.
                        listView.setBackgroundResource(ResUtil.getColorId(
                                activity, "transparent"));
                        listView.setPullLoadEnable(false, false);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    //设置为已初始化完成
                    loadState = 1;
                    //允许刷新操作
                    listView.setPullRefreshEnable(true);
                    //隐藏loading对话框
                    loadingView.setVisibility(View.GONE);
                    if (listView != null) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                    // A failure on the first page with nothing shown blanks the list. After a
                    // failed later page, the rows already shown stay in place, and the page
                    // counter goes back so that the next load-more asks for that page again.
                    if (pageNo > 1) {
                        // Load-more raised page to 3 and page 3 failed: page becomes 2, and the
                        // next onLoadMore raises it to 3 again.
                        page = pageNo - 1;
                    }
                    if (pageNo <= 1 && records.size() == 0) {
                        listView.setBackgroundResource(ResUtil.getColorId(activity, "transparent"));
                        listView.setPullLoadEnable(false, false);
                    }
                    // The error text from the callback is shown whichever page failed.
                    ToastUtil.showToast(getActivity(), errorMsg);
                }
            });
        }
    }

    @Override
    public void initView() {
        //消费列表
        Bundle arguments = getArguments();
        // Without arguments no view is bound and no request is made.
        if (arguments != null) {
            loadingView = rootView.findViewById(ResUtil.getId(this.activity, "include_loading_dataRoot"));
            requestType = arguments.getInt("requestType");
            listView = rootView.findViewById(ResUtil.getId(this.activity, "ls_cost_record_content_first"));
            // Load-more starts enabled and refresh disabled; refresh is enabled by the first
            // answer in either callback.
            listView.setPullLoadEnable(true, true);
            listView.setPullRefreshEnable(false);
            listView.setDividerHeight(0);
            listView.setXListViewListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {
                    //刷新操作回调
                    if (-1 != loadState) {
                        // A refresh restores load-more and the footer's normal state, which an
                        // empty list or the end of data may have switched off, then reloads from
                        // page 1 and blocks further refreshes until a callback sets loadState back
                        // to 1.
                        listView.setPullLoadEnable(true, true);
                        XListViewFooter footer = listView.getFooterView();
                        if (footer != null) {
                            footer.setState(XListViewFooter.STATE_NORMAL);
                        }
                        page = 1;
                        loadRecords(requestType, page);
                        loadState = -1;
                    }
                }

                @Override
                public void onLoadMore() {
                    //加载更多回调
                    page++;
                    // page is raised before the request, so the first load-more after the initial
                    // page 1 asks for page 2.
                    loadRecords(requestType, page);
                }
            });

            // The adapter receives the record type as well as the shared records list.
            adapter = new CostAndRechargeLeCoinAdapter(activity, records, requestType);
            listView.setAdapter(adapter);
            // The loading view stays visible until one of the callbacks hides it.
            loadingView.setVisibility(View.VISIBLE);
            loadRecords(requestType, page);
        }
    }

    @Override
    public void initData() {

    }
}
