/*
 * Caches one inflated row and its child views for list adapters. The constructor stores the holder
 * as the row's tag, so get can recover it from a recycled row instead of inflating again. getView
 * looks up each child id once and then serves it from a SparseArray.
 */
package com.vellanex.chan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanex.chan.App;

import org.xutils.x;

/**
 * 条目视图的缓存, 各 set 方法返回自身以便连写
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot false applies the parent's layout params without adding the row; the list
        // view attaches the row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled row must have been made by this class; otherwise its tag is not a ViewHolder
        // and the cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setRemoteImage(int id, String url) {
        ImageView view = getView(id);
        x.image().bind(view, url, App.imageOptions);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
