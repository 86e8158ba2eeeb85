/*
 * Binds a list of maps to rows that show a card denomination and its price, read from the "den"
 * and "price" keys of each map.
 */
package com.yy.huanjubao.ybrecharge.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseMapListAdapter;

import java.util.List;
import java.util.Map;

/**
 * <p> 卡片支持面额的Adapter
 *
 */
public class CardCollectionDenAdapter extends BaseMapListAdapter {
	// 表示是否显示过“暂无支持面额”提示框，若显示过，则不再提示（只提示一次）
	private boolean showNoCards = false;

	/**
	 * data中用于显示的key值为： den, price(卡片面额及价格)
	 * @param context
	 * @param mData
	 */
	public CardCollectionDenAdapter(Context context,
			List<Map<String, String>> mData) {
		super(context, mData);
	}

	// 提示无支持的卡片面额，只显示一次
	@Override
	public int getCount() {
		// getCount doubles as the empty-data hook. The first time it sees zero rows it shows a
		// dialog, and the flag keeps later calls, which the list view makes often, from showing it
		// again for this adapter.
		int count = super.getCount();
		if (!showNoCards && count <= 0) {
			showNoCards = true;
			new AlertDialog.Builder(context).setTitle("提示").setMessage("暂无支持面额")
					.setNegativeButton("确定", null).show();
		}
		return count;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cv = convertView;
		// Reuses a recycled row when one is given and inflates a new one otherwise.
		if (cv == null) {
			cv = inflater.inflate(R.layout.card_collection_den_item, parent,
					false);
		}

		Map<String, String> item = (Map<String, String>) getItem(position);
		TextView tvDen = (TextView) cv.findViewById(R.id.tvDen);
		tvDen.setText(item.get("den"));

		TextView tvPrice = (TextView) cv.findViewById(R.id.tvPrice);
		tvPrice.setText(item.get("price"));

		return cv;
	}
}
