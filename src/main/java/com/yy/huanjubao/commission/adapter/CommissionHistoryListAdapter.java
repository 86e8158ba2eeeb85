/*
 * Lists commission records and never shows a truly empty list. setList swaps null or empty input
 * for one placeholder row, getItemViewType gives that row its own type, and onLoadMore drops it
 * once real rows arrive. Record rows show subject, creation time and status, with the amount
 * signed and coloured according to isAddPoint and isWithdraw. The divider line appears only above
 * the first row.
 */
package com.yy.huanjubao.commission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.model.CommissionHistoryInfo;

import java.util.ArrayList;

/**
 * Commission records, one page after another. Rows use the same layout as the Y币 records of the
 * transaction history; an empty list shows one placeholder row.
 */
public class CommissionHistoryListAdapter extends BaseAdapter {
	private ArrayList<CommissionHistoryInfo.CommissionHisotryItem> list;
	private LayoutInflater inflater;
	private Context context;

	public CommissionHistoryListAdapter(Context context, ArrayList<CommissionHistoryInfo.CommissionHisotryItem> list) {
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the placeholder and 1 a record; getViewTypeCount must stay 2 to match.
		return list.get(position).isEmptyItem ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (getItemViewType(position) == 0) {
			view = inflater.inflate(R.layout.empty_view, null);
		} else {
			view = inflater.inflate(R.layout.tran_history_list_yb_item, null);

			View vLine = view.findViewById(R.id.vLine);
			TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
			TextView tvFee = (TextView) view.findViewById(R.id.tvFee);
			TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

			vLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

			CommissionHistoryInfo.CommissionHisotryItem item = list.get(position);
			tvDesc.setText(item.subject);
			tvDate.setText(item.createTime);
			tvStatus.setText(item.statusStr);

			// 收入显示为绿色的 +point, 提现和其它支出显示为红色的 -point
			String point = item.point == null ? "" : item.point;
			// Any leading sign in the text is dropped, so the sign shown comes from the record
			// type alone. For example, "-12.5" on an income shows as "+12.5".
			if (point.startsWith("-") || point.startsWith("+")) {
				point = point.substring(1);
			}
			// A withdrawal shows as spending even when isAddPoint is true.
			if (item.isAddPoint() && !item.isWithdraw()) {
				tvFee.setText("+" + point);
				tvFee.setTextColor(context.getResources().getColor(R.color.C_66B34E));
			} else {
				tvFee.setText("-" + point);
				tvFee.setTextColor(context.getResources().getColor(R.color.C_F54D4D));
			}
		}
		return view;
	}

	/**
	 * A null or empty list is replaced by one placeholder row; a non-empty list is kept by
	 * reference.
	 */
	public void setList(ArrayList<CommissionHistoryInfo.CommissionHisotryItem> list) {
		if (list == null || list.size() <= 0) {
			this.list = new ArrayList<CommissionHistoryInfo.CommissionHisotryItem>();
			this.list.add(CommissionHistoryInfo.CommissionHisotryItem.emptyItem());
		} else {
			// The list is kept by reference, so onLoadMore's addAll also grows the list the caller
			// passed in.
			this.list = list;
		}
	}

	/**
	 * Appends the next page after the rows shown (dropping the placeholder) and redraws.
	 */
	public void onLoadMore(ArrayList<CommissionHistoryInfo.CommissionHisotryItem> more) {
		// An empty page leaves the rows unchanged, placeholder included, and skips the redraw.
		if (more == null || more.isEmpty()) {
			return;
		}
		// The placeholder list is replaced rather than cleared. For example, a placeholder
		// followed by a 10-record page gives exactly 10 rows.
		if (list.size() == 1 && list.get(0).isEmptyItem) {
			list = new ArrayList<CommissionHistoryInfo.CommissionHisotryItem>();
		}
		list.addAll(more);
		notifyDataSetChanged();
	}
}
