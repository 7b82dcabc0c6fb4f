/*
 * Shows the list footer's hint text and progress indicator for one of four integer states. The
 * constructor inflates the layout into this view, looks up its three children by resource name and
 * applies the normal state. After that, setState keeps the stored state, the hint string and the
 * progress visibility in step. setContentVisible hides or shows only the inner content, apart from
 * the state.
 */
package com.jalvaza.sdk.widget.xlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResUtil;

/**
 * XListView 的底部“加载更多”：按状态显示提示文字和进度圈。
 */
public class XListViewFooter extends LinearLayout {

    /**
     * Only these four values have their own hint, and any other value falls to the normal hint in
     * setState.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;

    private View contentView;
    private View progressBar;
    private TextView hintView;
    private int state = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        // Passing this with attachToRoot true makes the inflated views children of the footer, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_xlistview_footer"), this, true);
        contentView = findViewById(ResUtil.getId(context, "xlistview_footer_content"));
        progressBar = findViewById(ResUtil.getId(context, "xlistview_footer_progressbar"));
        hintView = findViewById(ResUtil.getId(context, "xlistview_footer_hint"));
        // Applying the state here means the hint and progress bar are set before any caller sets a
        // state.
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        // The value is stored before the switch, so getState returns even an unknown value such as
        // 7, which shows the normal hint with the progress hidden.
        this.state = state;
        String hint;
        switch (state) {
            case STATE_READY:
                hint = "xlistview_footer_hint_ready";
                break;
            case STATE_LOADING:
                hint = "xlistview_footer_hint_loading";
                break;
            case STATE_NO_MORE:
                hint = "xlistview_footer_hint_no_more";
                break;
            default:
                hint = "xlistview_footer_hint_normal";
                break;
        }
        // The hint is a resource name, looked up at run time and passed to setText as a string id.
        hintView.setText(ResUtil.getIdentifier(getContext(), "string", hint));
        // GONE rather than INVISIBLE, so the progress bar takes no room outside the loading state.
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    int getState() {
        return state;
    }

    /** 显示或收起底部内容（收起后高度为 0） */
    void setContentVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
