/*
 * Shows rows of order time, rule time and nickname read from string maps, reusing a recycled row
 * when one is supplied.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseMapListAdapter;
import com.yy.huanjubao.util.TimeUtil;

import java.util.List;
import java.util.Map;

public class EyjbCalcRuleListAdapter extends BaseMapListAdapter {

public EyjbCalcRuleListAdapter(Context context, List<Map<String, String>> list) {
	super(context, list);
}

@SuppressLint("ResourceAsColor")
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	if (view == null) {
		view = inflater.inflate(R.layout.eyjb_calc_rule_item, null);

	}

	// 获取当前行数据
	Map<String, String> item = (Map<String, String>) getItem(position);
	// 基于当前行数据修饰当前行UI

	if (position == 0) {
		// 如果是首行，行数字显示字段名
		((TextView) view.findViewById(R.id.tvOrderTime)).setText("订单时间");
		((TextView) view.findViewById(R.id.tvRuleTime)).setText("");
		((TextView) view.findViewById(R.id.tvNickname)).setText("YY昵称");
	}

	TextView tvOrderTime = (TextView) view.findViewById(R.id.tvOrderTime);
	// orderTime must be a numeric string. A missing or non-numeric value makes Long.parseLong
	// throw and breaks the row. The parsed long goes to TimeUtil.getFullTimestamp for display.
	tvOrderTime.setText(TimeUtil.getFullTimestamp(Long.parseLong(item.get("orderTime"))));

	TextView tvRuleTime = (TextView) view.findViewById(R.id.tvRuleTime);
	// ruleTime and accountNickname are shown as stored, with no formatting.
	tvRuleTime.setText(item.get("ruleTime"));

	TextView tvNickName = (TextView) view.findViewById(R.id.tvNickname);
	tvNickName.setText(item.get("accountNickname"));

	return view;
};
}
