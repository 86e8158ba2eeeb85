/*
 * Generic list adapter base that owns the row data list and leaves layout choice and row binding
 * to subclasses through getLayoutId and createViewHandler. A row view is inflated and paired with
 * a new IViewHandler only when no recycled view is offered. The handler rides in the view's tag
 * and binds each item through showData.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    private LayoutInflater inflater;

    public ArrayAdapter(Context context) {
        this(context, null);
    }

    public ArrayAdapter(Context context, List<T> data) {
        // A null list becomes an empty ArrayList, so items is never null after construction and
        // other methods use it directly.
        this.items = data != null ? data : new ArrayList<T>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract int getLayoutId(int position);

    protected abstract IViewHandler<T> createViewHandler();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Layout and handler are created once per inflated view; recycled views reuse the
            // handler kept in their tag.
            view = inflater.inflate(getLayoutId(position), null);
            IViewHandler<T> handler = createViewHandler();
            handler.initViewHandler(context, view);
            view.setTag(handler);
        }

        IViewHandler<T> showData = (IViewHandler<T>) view.getTag();
        showData.showData(items.get(position));
        return view;
    }

    public void addItems(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setItems(List<T> data) {
        if (data != null) {
            // Replaces the reference rather than copying, so later changes to the caller's list
            // show up here; null is ignored. No notifyDataSetChanged is sent, either here or in
            // addItems and reset.
            items = data;
        }
    }

    public void reset() {
        items.clear();
    }

    public List<T> getItemArray() {
        return items;
    }

    public List<T> copyItemArray() {
        // Returns a snapshot, so edits to it do not affect the adapter, unlike edits to the list
        // from getItemArray.
        return new ArrayList<T>(items);
    }
}
