/*
 * Implements the count, item and id callbacks over a list of string maps and leaves row building
 * to subclasses, which use the protected context, inflater and list.
 */
package com.yy.huanjubao.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Base for list adapters whose rows are string maps. Subclasses write getView and read a row with
 * getItem; a null list counts as empty.
 */
public abstract class BaseMapListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<Map<String, String>> list;

    public BaseMapListAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setList(List<Map<String, String>> list) {
        // The list is kept by reference; if the caller edits it later, the caller must call
        // notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A ListView asks only for positions below getCount, so a null list is never read here.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
