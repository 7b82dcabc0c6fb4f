/*
 * Implements the ListView adapter contract once so subclasses only bind rows. The framework's
 * getView inflates a row on first use and stores a ViewHolder as the row's tag. On reuse it takes
 * that holder back, then calls the subclass's getView(index, holder).
 */
package com.jalvaza.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类给出行布局 getLayoutId() 和绑定方法 getView(index, holder)，
 * 行的创建、复用和 ViewHolder 由这里处理。dataList 是调用方的列表，改动后调用 notifyDataSetChanged。
 */
public abstract class LeWanSdkBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList;

    public LeWanSdkBaseAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /** The row layout's resource id. */
    public abstract int getLayoutId();

    /** Binds item index into the row held by holder. */
    public abstract void getView(int index, ViewHolder holder);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached (false), since ListView
            // attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        getView(position, holder);
        return convertView;
    }
}
