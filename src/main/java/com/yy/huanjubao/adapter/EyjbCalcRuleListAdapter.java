/*
 * Fills list rows with an order time, a rule time and an account nickname taken from string maps
 * supplied through BaseMapListAdapter, reusing a recycled row view when the list offers one.
 */
package com.yy.huanjubao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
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
        // A new row is inflated only when no recycled view is passed in; a reused view keeps its
        // old texts until the setText calls below replace them.
        if (view == null) {
            view = inflater.inflate(R.layout.eyjb_calc_rule_item, null);
        }
        Map<String, String> item = (Map<String, String>) getItem(position);

        if (position == 0) {
            ((TextView) view.findViewById(R.id.tvOrderTime)).setText("订单时间");
            ((TextView) view.findViewById(R.id.tvRuleTime)).setText("");
            ((TextView) view.findViewById(R.id.tvNickname)).setText("YY昵称");
        }
        TextView tvOrderTime = (TextView) view.findViewById(R.id.tvOrderTime);
        // orderTime must hold a decimal long; a missing or non-numeric value makes parseLong
        // throw, and the row cannot be drawn.
        tvOrderTime.setText(TimeUtil.getFullTimestamp(Long.parseLong(item.get("orderTime"))));
        TextView tvRuleTime = (TextView) view.findViewById(R.id.tvRuleTime);
        tvRuleTime.setText(item.get("ruleTime"));
        TextView tvNickName = (TextView) view.findViewById(R.id.tvNickname);
        tvNickName.setText(item.get("accountNickname"));

        return view;
    }
}
