/*
 * Adds pull-to-refresh and load-more to a ListView. A non-selectable header at position 0 grows
 * when the user drags down at the top, by the finger distance divided by OFFSET_RATIO. Releasing
 * above refreshHeight calls pullRefreshing; otherwise the header collapses. A non-selectable
 * XListViewFooter starts loading when tapped, or when scrolling stops with the last row visible,
 * and the state checks in startLoadMore allow one load at a time and none after noMoreData. The
 * owner ends each phase with stopRefresh and stopLoadMore.
 */
package com.jalvaza.sdk.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResUtil;

/**
 * 带下拉刷新和加载更多的 ListView。位置 0 是下拉刷新的头部（点击位置要减 1），
 * 底部是 XListViewFooter：点击它或滑到列表底部时加载更多。
 */
public class XListView extends ListView {

    /** 下拉超过这个高度（dp）后松手即刷新 */
    private static final int REFRESH_HEIGHT_DP = 60;
    /** 手指移动距离与头部增高的比例 */
    private static final float OFFSET_RATIO = 1.8f;

    private XListViewListener listener;

    private View headerContent;
    private View headerProgress;
    private TextView headerHint;
    private XListViewFooter footerView;

    private int refreshHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing;
    private boolean enablePullLoad;
    /**
     * -1 means no drag is in progress; it is reset on up or cancel so the next gesture starts
     * fresh even if its ACTION_DOWN went elsewhere.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp converted to pixels; at density 3.0 this is 180 px.
        refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        View header = LayoutInflater.from(context).inflate(
                ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_xlistview_header"), this, false);
        headerContent = header.findViewById(ResUtil.getId(context, "xlistview_header_content"));
        headerProgress = header.findViewById(ResUtil.getId(context, "xlistview_header_progressbar"));
        headerHint = header.findViewById(ResUtil.getId(context, "xlistview_header_hint"));
        // Null data and false for selectable keep the header from being picked as an item, but it
        // still occupies position 0, so an adapter position is the clicked position minus one.
        addHeaderView(header, null, false);

        footerView = new XListViewFooter(context);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Load-more starts disabled and the footer content hidden until the owner enables them.
        setPullLoadEnable(false, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so count minus one is the footer row;
                // with 10 items, getCount is 12 and the footer is at position 11.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public XListViewFooter getFooterView() {
        return footerView;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Disabling pull-to-refresh also collapses a header that is partly pulled.
            setHeaderHeight(0);
        }
    }

    /**
     * @param enable     是否允许加载更多
     * @param showFooter 是否显示底部
     */
    public void setPullLoadEnable(boolean enable, boolean showFooter) {
        enablePullLoad = enable;
        footerView.setContentVisible(showFooter);
    }

    /** 显示头部的刷新状态并通知 onRefresh */
    public void pullRefreshing() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        setHeaderHint("xlistview_header_hint_loading", true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        setHeaderHint("xlistview_header_hint_normal", false);
    }

    public void stopLoadMore() {
        if (footerView.getState() == XListViewFooter.STATE_LOADING) {
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /** 没有更多数据：底部显示提示，不再加载，直到底部状态被设回 STATE_NORMAL */
    public void noMoreData() {
        footerView.setState(XListViewFooter.STATE_NO_MORE);
    }

    private void startLoadMore() {
        int state = footerView.getState();
        // A footer that is loading or showing no-more blocks new loads, so repeated scroll stops
        // or taps during one load call onLoadMore only once.
        if (enablePullLoad && listener != null
                && state != XListViewFooter.STATE_LOADING && state != XListViewFooter.STATE_NO_MORE) {
            footerView.setState(XListViewFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A MOVE can arrive before this view has seen a DOWN; the first event then sets lastY so
        // that deltaY starts at 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // 在顶部向下拉：增高头部
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // A 90 px finger drag adds 50 px to the header; once the header is above 0,
                    // upward moves shrink it, and setHeaderHeight stops it at 0.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RATIO));
                    setHeaderHint(getHeaderHeight() > refreshHeight
                            ? "xlistview_header_hint_ready" : "xlistview_header_hint_normal", false);
                    // Keeps the list at the top while the header grows, so the drag pulls the
                    // header down instead of scrolling the items.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (enablePullRefresh && !refreshing && getHeaderHeight() > 0) {
                    // At density 3.0, releasing with a 200 px header starts a refresh, while a 150
                    // px header collapses back to 0.
                    if (getHeaderHeight() > refreshHeight) {
                        pullRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        // The event still goes to ListView, so scrolling and item clicks keep working alongside
        // the pull.
        return super.onTouchEvent(ev);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Negative heights produced by upward drags are clamped to 0.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    private void setHeaderHint(String stringName, boolean showProgress) {
        // The text and the spinner change together, so the progress bar shows only in the loading
        // state.
        headerHint.setText(ResUtil.getIdentifier(getContext(), "string", stringName));
        headerProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }
}
