/*
 * Shows a user's credit history as a list, one row per item. Each row shows the product name, the
 * order type name, the time and a signed, coloured amount. The adapter holds the list by reference
 * and reads it on every getCount and getView call, so setList swaps the data source directly.
 */
package com.yy.huanjubao.credit.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.OrderCreditEnum;
import com.yy.huanjubao.credit.model.UserCreditHistoryInfo;

import java.util.ArrayList;

public class UserCreditHistoryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private Context context;
	
	/**
	 * Must not be null, because getCount calls size() on it.
	 */
	private ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> list;  

	public UserCreditHistoryListAdapter(Context c,ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> list){

		this.context = c;

		this.list = list;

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
		// Every row reports the same id, 0.
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		View view = inflater.inflate(R.layout.user_credit_history_list_item, null);
		
		TextView textOrderTypeName = (TextView) view.findViewById(R.id.textOrderTypeName);
		TextView textProductName =(TextView) view.findViewById(R.id.textProductName);
		TextView textOrderAmount =(TextView) view.findViewById(R.id.textOrderAmount);
		TextView textOrderTime = (TextView) view.findViewById(R.id.textOrderTime);
		
		UserCreditHistoryInfo.UserCreditHistoryItem item = list.get(position);
		
		textProductName.setText(item.getProductName());
		// When the amount is null, the amount view keeps the default text and colour from the
		// layout.
		if(item.getOrderAmount()!=null){
			String orderType = item.getOrderType();
			Log.i("UserCreditHistory", "orderType:"+orderType);
			// CONSUME rows show the amount with "-" in C_F54D4D, and any other order type shows
			// "+" in C_66B34E. For example, a CONSUME amount of "12.00" shows as "-12.00".
			if(OrderCreditEnum.OrderTypeEnum.CONSUME.getCode().equals(orderType)){
				textOrderAmount.setText("-"+item.getOrderAmount());
				textOrderAmount.setTextColor(context.getResources().getColor(R.color.C_F54D4D));
			}else{
				textOrderAmount.setText("+"+item.getOrderAmount());
				textOrderAmount.setTextColor(context.getResources().getColor(R.color.C_66B34E));
			}
		}
		textOrderTime.setText(item.getOrderTime());	
		// All other fields are set without null checks; a null value just clears that TextView.
		textOrderTypeName.setText(item.getOrderTypeName());
		
		return view;
	}

	public ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> getList() {
		return list;
	}

	public void setList(ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> list) {
		// This only replaces the reference; the list redraws only after the caller invokes
		// notifyDataSetChanged.
		this.list = list;
	}
	
	

}
