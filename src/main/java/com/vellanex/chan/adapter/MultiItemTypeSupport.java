/*
 * Lets a list adapter choose a layout and a view type for each item by position.
 */
package com.vellanex.chan.adapter;

public interface MultiItemTypeSupport<T>{

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);

}
