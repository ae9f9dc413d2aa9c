/*
 * Base adapter for list views whose rows all use one layout. getView gets a reused or new
 * ViewHolder for layoutId, then hands it, together with the row's item, to the subclass's convert,
 * which fills the row.
 */
package com.vellanex.chan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 一种条目布局的通用适配器, 子类在 convert 中填充每一项
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> data;

    private final int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    /**
     * Replacing the list alone would not redraw anything; notifyDataSetChanged makes the list view
     * call getCount and getView again.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so an adapter built with null shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);
}
