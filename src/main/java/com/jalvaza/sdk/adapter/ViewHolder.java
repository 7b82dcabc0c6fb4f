/*
 * Caches a row's child views by id in a SparseArray so repeated binds skip findViewById.
 */
package com.jalvaza.sdk.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子控件缓存：getView(id) 第一次查找后记住结果（LeWanSdkBaseAdapter 把它放在行的 tag 里）。
 */
public class ViewHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A missing id stores null, so it is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
