/*
 * Shows an adapter's items in a full-width popup placed just below an anchor view. Tapping an item
 * closes the popup and passes that item, cast to String, to the caller's listener. Tapping outside
 * the popup, or on its layout, only closes it.
 */
package com.yy.huanjubao.ui.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yy.huanjubao.app.R;

/**
 * 弹出账号历史记录
 * 
 */
public class AccountHistoryWindow {

    /**
     * Receives the popup, which is already dismissed when this is called, and the text of the
     * tapped row.
     */
    public interface OnItemClickListner {
        public void onItemClick(PopupWindow popupWindow, String info);
    }

    public static void showWindow(Context context, View parent,
            final BaseAdapter adapter, final OnItemClickListner listener) {

        final View layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.spinner_dropdown, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView);

        listView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(context);
        context.getResources().getDisplayMetrics();
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);


        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setOutsideTouchable(true);// 点击窗口外部关闭它
        popupWindow.setFocusable(true);// 获取焦点

        popupWindow.setContentView(layout);
        // Anchors the popup at the parent's left edge, one pixel below its bottom.
        popupWindow.showAsDropDown(parent, 0, 1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int p, long n) {
                // Every item the adapter returns must be a String, or this cast throws
                // ClassCastException.
                String info = (String) adapter.getItem(p);
                // Dismissing before the callback means the listener gets a popup that is already
                // closed.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(popupWindow, info);
                }
            }
        });

       
        // Clicks on the layout itself, outside the list rows, close the popup without notifying
        // the listener.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }
}
