/*
 * Base list adapter that holds a context and a data list for subclasses to read. getView hands
 * every row to the subclass's ourView, and each row id is simply its position.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类在ourView中生成每一行
 *
 * @param <T> 列表项的数据类型
 */
public abstract class Adapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public Adapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ourView(position, convertView, parent);
    }

    /**
     * 生成第position行的视图，convertView为可复用的旧视图
     */
    protected abstract View ourView(int position, View convertView, ViewGroup parent);
}
