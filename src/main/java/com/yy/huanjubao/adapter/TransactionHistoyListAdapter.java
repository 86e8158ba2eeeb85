/*
 * Shows transaction history rows, one per TransactionHistoryItem, filling in the description,
 * amount, completion time and status text. The colour of the amount follows the sign inside its
 * text, and the icon changes for only one product name; otherwise the layout defaults stay.
 * getList and setList expose and replace the list that getCount and getItem read directly.
 */
package com.yy.huanjubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.TransactionHistoryInfo;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.ArrayList;

public class TransactionHistoyListAdapter extends BaseAdapter {

    private ArrayList<TransactionHistoryInfo.TransactionHistoryItem> list;
    private LayoutInflater inflater;
    private Context context;

    public TransactionHistoyListAdapter(final Context c, final ArrayList<TransactionHistoryInfo.TransactionHistoryItem> list) {
        this.context = c;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(final int position) {

        return this.list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;

        view = this.inflater.inflate(R.layout.tran_history_list_item, null);

        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        TextView tvFee = (TextView) view.findViewById(R.id.tvFee);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);

        TransactionHistoryInfo.TransactionHistoryItem item = this.list.get(position);

        // 交易类型
        String productName = HJBStringUtils.fitLengthDisplay(item.productName, 20);
        tvDesc.setText(productName);

        // 金额
        tvFee.setText(item.realpayRee);

        // The amount turns green when its text contains "+", takes the button background colour
        // when it contains "-" but not "+", and keeps the layout colour when it has neither sign
        // or is null. Because "+" is checked first, text holding both signs shows green.
        if (item.realpayRee != null) {
            if (item.realpayRee.contains("+")) {
                tvFee.setTextColor(this.context.getResources().getColor(R.color.hjb_green));
            } else if (item.realpayRee.contains("-")) {
                tvFee.setTextColor(this.context.getResources().getColor(R.color.hjb_button_background));
            }
        }

        // 交易图片

        if ("充值".equals(item.productName)) {
            // The literal sits on the calling side of equals, so a null productName simply keeps
            // the layout's icon.
            iv.setImageResource(R.drawable.myaccount2);
        }

        // 交易完成时间
        tvDate.setText(item.getFormatedCompleteTime());

        // 交易状态
        tvStatus.setText(item.getStatus());
        return view;
    }

    public ArrayList<TransactionHistoryInfo.TransactionHistoryItem> getList() {
        return this.list;
    }

    public void setList(final ArrayList<TransactionHistoryInfo.TransactionHistoryItem> l) {
        // Replaces the reference without copying the list.
        this.list = l;
    }
}
