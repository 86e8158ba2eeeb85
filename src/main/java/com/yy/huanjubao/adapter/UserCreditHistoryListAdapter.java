/*
 * Shows credit history rows, one per UserCreditHistoryItem, with the product name, order type
 * name, time and a signed, coloured amount. The sign does not come from the data but from the
 * order type: consume orders get a minus and red, and every other type gets a plus and green.
 * getCount and getItem read whichever list was given to the constructor or last passed to setList.
 */
package com.yy.huanjubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.enums.OrderCreditEnum;
import com.yy.huanjubao.model.UserCreditHistoryInfo.UserCreditHistoryItem;

import java.util.ArrayList;

public class UserCreditHistoryListAdapter extends BaseAdapter {

    private ArrayList<UserCreditHistoryItem> list;
    private LayoutInflater inflater;
    private Context context;

    public UserCreditHistoryListAdapter(final Context c, final ArrayList<UserCreditHistoryItem> arrayList) {
        this.context = c;
        this.list = arrayList;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;

        view = this.inflater.inflate(R.layout.user_credit_history_list_item, null);
        TextView textOrderTypeName = (TextView) view.findViewById(R.id.textOrderTypeName);
        TextView textProductName = (TextView) view.findViewById(R.id.textProductName);
        TextView textOrderAmount = (TextView) view.findViewById(R.id.textOrderAmount);
        TextView textOrderTime = (TextView) view.findViewById(R.id.textOrderTime);

        UserCreditHistoryItem item = this.list.get(position);

        textProductName.setText(item.getProductName());
        // A null amount skips both the text and the colour, so the row keeps the layout's amount.
        // An amount of "50" shows as "-50" in red on a consume order and as "+50" in green on any
        // other type.
        if (item.getOrderAmount() != null) {
            String orderType = item.getOrderType();
            if (OrderCreditEnum.OrderTypeEnum.CONSUME.getCode().equals(orderType)) {
                textOrderAmount.setText("-" + item.getOrderAmount());
                textOrderAmount.setTextColor(this.context.getResources().getColor(R.color.hjb_list_red));
            } else {
                textOrderAmount.setText("+" + item.getOrderAmount());
                textOrderAmount.setTextColor(this.context.getResources().getColor(R.color.hjb_list_green));
            }
        }
        textOrderTime.setText(item.getOrderTime());
        textOrderTypeName.setText(item.getOrderTypeName());
        return view;
    }

    public ArrayList<UserCreditHistoryItem> getList() {
        return this.list;
    }

    public void setList(final ArrayList<UserCreditHistoryItem> l) {
        this.list = l;
    }
}
