/*
 * Feeds KeyValuePair items to a ListView with one platform simple_list_item_1 row per pair showing
 * only the value. getItem returns the whole pair, so a click handler can read its key.
 */
package com.yy.huanjubao.commission.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.huanjubao.common.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ListDialog: one line per pair showing its value (bank, province, city or branch name);
 * getItem gives back the pair.
 */
public class ListDialogAdapter extends BaseAdapter {
	private List<KeyValuePair> list;
	private LayoutInflater inflater;

	public ListDialogAdapter(Activity activity, List<KeyValuePair> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.list = list == null ? new ArrayList<KeyValuePair>() : list;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is reset, which suffices because the row
		// holds nothing else.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(list.get(position).value);
		return convertView;
	}
}
