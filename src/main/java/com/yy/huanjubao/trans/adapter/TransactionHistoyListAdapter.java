/*
 * Feeds transaction records to a list view, one row per record, and shows a single placeholder row
 * when there is nothing to show. setList is called from the constructor and by later callers. It
 * swaps a null or empty list for a one-element list holding an empty marker item, so getCount
 * never returns zero. getItemViewType picks the row kind from that marker. getView then inflates
 * either the empty layout or a record row filled from the item's name, icon, amount, completion
 * time and status.
 */
package com.yy.huanjubao.trans.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.trans.model.TransactionHistoryInfo;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.ArrayList;

public class TransactionHistoyListAdapter extends BaseAdapter{
	private ArrayList<TransactionHistoryInfo.TransactionHistoryItem> list;
	private LayoutInflater inflater;
	private Context context;

	public TransactionHistoyListAdapter(Context context, ArrayList<TransactionHistoryInfo.TransactionHistoryItem> list) {
		this.context = context;
		this.setList(list);
		this.inflater = LayoutInflater.from(this.context);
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
		return 0;
	}

	/**
	 * Type 0 is the placeholder row and 1 is a real record. Both values stay below the count of 2
	 * returned by getViewTypeCount, which the list view relies on to keep its recycled rows of
	 * each kind apart.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).isEmptyItem ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getItemViewType(position) == 0) {
			view = inflater.inflate(R.layout.empty_view, null);
		} else {
			view = inflater.inflate(R.layout.tran_history_list_item, null);
			
			View vLine = view.findViewById(R.id.vLine);
			TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
			TextView tvFee = (TextView) view.findViewById(R.id.tvFee);
			TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			
			// Only the first row shows the separator vLine; every later row hides it.
			if (position == 0) {
				vLine.setVisibility(View.VISIBLE);
			} else {
				vLine.setVisibility(View.GONE);
			}
			
			TransactionHistoryInfo.TransactionHistoryItem item  = list.get(position);
			String productName = HJBStringUtils.fitLengthDisplay(item.productName, 20);
			tvDesc.setText(productName);
			iv.setImageResource(item.icon());
			
			tvFee.setText(item.realpayFee);
			// The sign in the amount text picks the colour. A "+" anywhere gives C_66B34E;
			// otherwise a "-" gives C_F54D4D. A text with neither sign, or a null amount, keeps
			// the layout's own colour. For example, "+10.00" turns green and "-3.50" takes
			// C_F54D4D.
			if(item.realpayFee != null){
				if(item.realpayFee.contains("+")){
					tvFee.setTextColor(context.getResources().getColor(R.color.C_66B34E));
				}else if(item.realpayFee.contains("-")){
					tvFee.setTextColor(context.getResources().getColor(R.color.C_F54D4D));
				}
			}
			tvDate.setText(item.getFormatedCompleteTime());
			
		    tvStatus.setText(item.getStatus());

		}
		return view;
	}

	/**
	 * The passed list is stored by reference, so later changes to it appear in the view after
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<TransactionHistoryInfo.TransactionHistoryItem> list) {
		// Null or empty input becomes a fresh list holding one emptyItem, so the adapter always
		// reports at least one row and that row renders the empty layout.
		if (list == null || list.size() <= 0) {
			this.list = new ArrayList<TransactionHistoryInfo.TransactionHistoryItem>();
			this.list.add(TransactionHistoryInfo.TransactionHistoryItem.emptyItem());
		} else {
			this.list = list;
		}
	}

}
