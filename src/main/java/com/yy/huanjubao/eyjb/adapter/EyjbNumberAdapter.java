/*
 * Renders a flat list of tagged strings. The exact entry "line" becomes a thin divider. Entries
 * starting with "time" become dark text with that prefix removed. All other entries become lighter
 * text with their first two characters, the length of "no", removed.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EyjbNumberAdapter extends BaseAdapter {
    public static final String LINE_PRE = "line";
    public static final String TIME_PRE = "time";
    public static final String NUMBER_PRE = "no";

    /**
     * Private copy of the caller's list, so later changes to that list do not reach the adapter.
     */
    private List<String> list = new ArrayList<String>();

    public EyjbNumberAdapter(List<String> list) {
        if (list != null) {
            this.list.addAll(list);
        }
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
        // Divider rows and text rows use separate view types, so a recycled divider FrameLayout is
        // never handed to a text row, where it would be cast to TextView.
        return list.get(position).equals(LINE_PRE) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String str = list.get(position);

        if (str.equals(LINE_PRE)) {
            if (view == null) {
                FrameLayout fl = new FrameLayout(parent.getContext());
                View line = new View(parent.getContext());
                line.setBackgroundColor(0xFFD3E0E6);

                // -1 is MATCH_PARENT width. The divider is 1 pixel high, with 10 pixels above and
                // below.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, 1);
                params.setMargins(0, 10, 0, 10);

                fl.addView(line, params);
                view = fl;
            }
        } else {
            if (view == null) {
                view = new TextView(parent.getContext());
            }
            TextView tv = (TextView) view;
            if (str.startsWith(TIME_PRE)) {
                // Example: "time09:30" shows "09:30", and "no42" falls to the else branch and
                // shows "42".
                tv.setText(str.substring(TIME_PRE.length()));
                tv.setTextColor(0xFF333333);
            } else {
                tv.setText(str.substring(NUMBER_PRE.length()));
                tv.setTextColor(0xFF616161);
            }
        }
        return view;
    }

    public void addList(List<String> nl) {
        this.list.addAll(nl);
        notifyDataSetChanged();
    }
}
