/*
 * Renders TransationHistoryYBItem records as list rows and puts a single marker row in place of a
 * null or empty list. setList performs that swap, and getItemViewType sends the marker to the
 * empty layout. getView fills a record row from the item's desc, date and status, and from an
 * amount that isAddItem prefixes with a sign and colours. Rows are inflated fresh on each getView
 * call.
 */
package com.yy.huanjubao.trans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.trans.model.TransationHistoryYBInfo;

import java.util.ArrayList;

public class TransactionHistoyYBAdapter extends BaseAdapter{
	private ArrayList<TransationHistoryYBInfo.TransationHistoryYBItem> list;
	private LayoutInflater inflater;
	private Context context;

	public TransactionHistoyYBAdapter(Context mActivity, ArrayList<TransationHistoryYBInfo.TransationHistoryYBItem> list) {
		this.context = mActivity;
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
	 * The marker row is type 0 and a record is type 1, matching the two kinds declared by
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).isEmptyItem ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getItemViewType(position) == 0) {
			view = inflater.inflate(R.layout.empty_view, null);
		} else {
			view = inflater.inflate(R.layout.tran_history_list_yb_item, null);
			
			View vLine = view.findViewById(R.id.vLine);
			TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
			TextView tvFee = (TextView) view.findViewById(R.id.tvFee);
			TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			
			// Only the first row shows the separator vLine.
			if (position == 0) {
				vLine.setVisibility(View.VISIBLE);
			} else {
				vLine.setVisibility(View.GONE);
			}
			
			TransationHistoryYBInfo.TransationHistoryYBItem item  = list.get(position);
			tvDesc.setText(item.desc());
			tvDate.setText(item.date);
			tvStatus.setText(item.status);
		    
		    // Both branches below replace this text with a signed copy. isAddItem chooses "+" with
		    // C_66B34E or "-" with C_F54D4D. So a row whose income is empty or contains "—" shows
		    // its outgo with a minus. For example, income "5" shows "+5", and income "—" with
		    // outgo "2" shows "-2".
		    tvFee.setText(item.amount());
		    if(item.isAddItem()){
		    	tvFee.setText("+"+item.amount());
		    	tvFee.setTextColor(context.getResources().getColor(R.color.C_66B34E));
		    }else{
		    	tvFee.setText("-"+item.amount());
		    	tvFee.setTextColor(context.getResources().getColor(R.color.C_F54D4D));
		    }
		    
		}
		return view;
	}

	public void setList(ArrayList<TransationHistoryYBInfo.TransationHistoryYBItem> list) {
		// Null or empty input is replaced by a one-element list holding emptyItem, so getCount is
		// at least 1.
		if (list == null || list.size() <= 0) {
			this.list = new ArrayList<TransationHistoryYBInfo.TransationHistoryYBItem>();
			this.list.add(TransationHistoryYBInfo.TransationHistoryYBItem.emptyItem());
		} else {
			this.list = list;
		}
	}

}
