/*
 * Shows point trades, one row each, with signed point value, description and time. onReflesh swaps
 * the backing list and onLoadMore appends to it; both call notifyDataSetChanged so the list view
 * redraws.
 */
package com.yy.huanjubao.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.finance.model.PointTradeInfo;

import java.util.ArrayList;
import java.util.List;

public class FinancingListAdapter extends BaseAdapter{

	private List<PointTradeInfo.FinancingItem> list = new ArrayList<PointTradeInfo.FinancingItem>();
	private LayoutInflater inflater;
	private Context mContext;
	
	
	 public FinancingListAdapter(Context context,List<PointTradeInfo.FinancingItem> list) {
		// Keeps the caller's list, not a copy, so onLoadMore appends into it; it must not be null,
		// as getCount calls size().
		this.list = list ;
		mContext = context;
		inflater = LayoutInflater.from(context);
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
		// The id is the item's hashCode, so equal items share an id.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		convertView = inflater.inflate(R.layout.financing_list_item,null);
		
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
		TextView tvPointName = (TextView) convertView.findViewById(R.id.tvPointName);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		
		PointTradeInfo.FinancingItem item =list.get(position);
		
		// Added points show "+" and color C_66B34E; other trades show "-" and C_F54D4D before
		// pointValue.
		if (item.isAddPointTrade()){
			tvPoints.setText("+" + item.pointValue);
			tvPoints.setTextColor(mContext.getResources().getColor(R.color.C_66B34E));
		}else{
			tvPoints.setText("-" + item.pointValue);
			tvPoints.setTextColor(mContext.getResources().getColor(R.color.C_F54D4D));
		}

		
		tvTime.setText(item.orderTime);
		tvPointName.setText(item.desc());
		
		return convertView;
	}

	public void onReflesh(List<PointTradeInfo.FinancingItem> list) {
		// Replaces the reference, so later appends go into this new list.
		this.list = list;
		notifyDataSetChanged();	
	}
	
	public void onLoadMore(List<PointTradeInfo.FinancingItem> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
}
