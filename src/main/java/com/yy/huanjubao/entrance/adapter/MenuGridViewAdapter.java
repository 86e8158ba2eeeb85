/*
 * Fills a four-column menu grid from MenuInfo entries and sends taps either to a web page or to a
 * target activity. setList pads the data with blank entries so the last row is complete. getView
 * then builds each cell according to whether the entry is a "more" cell, a blank filler or a real
 * item. Each tap on a real item first reports a statistics event, then starts the target, then
 * records in the MENU_DATA preferences that the item's new-badge was seen.
 */
package com.yy.huanjubao.entrance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.entrance.model.MenuInfo;

import java.util.ArrayList;

public class MenuGridViewAdapter extends BaseAdapter {
    private Activity context;
    private SharedPreferences sp;
    private LayoutInflater inflater;
    private ArrayList<MenuInfo> list;

    public MenuGridViewAdapter(Activity activity) {
        context = activity;
        inflater = LayoutInflater.from(activity);
        setList(new ArrayList<MenuInfo>());
        initSharedPreferences();
    }

    /**
     * The list is assigned directly and again through setList, which also pads it in place, so the
     * caller's list gains filler entries.
     */
    public MenuGridViewAdapter(Activity activity, ArrayList<MenuInfo> lists) {
        context = activity;
        list = lists;
        inflater = LayoutInflater.from(activity);
        setList(lists);
        initSharedPreferences();
    }

    private void initSharedPreferences() {
        sp = context.getSharedPreferences("MENU_DATA", Context.MODE_PRIVATE);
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
        // Every row reports id 0, so ids can't tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not reused.
        View v = inflater.inflate(R.layout.menu_item, null);
        final View ivNew = v.findViewById(R.id.ivNew);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        TextView tvMore = (TextView) v.findViewById(R.id.tvMore);

        final MenuInfo info = list.get(position);

        // The new-badge starts hidden on every cell; nothing in this method turns it back on.
        ivNew.setVisibility(View.GONE);

        if (info.isMoreItem) {
            ivIcon.setVisibility(View.INVISIBLE);
            tvName.setVisibility(View.INVISIBLE);
            tvMore.setVisibility(View.VISIBLE);
        } else if (info.isNoneItem) {
            ivIcon.setVisibility(View.INVISIBLE);
            tvName.setVisibility(View.INVISIBLE);
            tvMore.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.GONE);

            ivIcon.setImageResource(info.iconResource);
            tvName.setText(info.name);
            if (info.isWebView) { // 打开webview
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportTimesEvent(info);
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("title", info.name);
                        intent.putExtra("url", info.jumpUrl);
                        context.startActivity(intent);
                        noMoreNew(ivNew, info);
                    }
                });
            } else { // 打开其他view
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportTimesEvent(info);
                        Intent intent = new Intent(context, info.activityClass);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        BaseTradeActivity.addActivity(context);
                        context.startActivity(intent);
                        noMoreNew(ivNew, info);
                    }
                });
            }
        }
        return v;
    }

    public ArrayList<MenuInfo> getList() {
        return list;
    }

    /**
     * 由于菜单是每行四个固定显示，这里在数据源最后加上补足几个空菜单
     */
    public void setList(ArrayList<MenuInfo> list) {
        this.list = list;
        // Pads to a multiple of four: 6 items give 6 % 4 = 2, so 4 - 2 = 2 blank items are added
        // for 8 in all, while 0 or 8 items get none. The passed list itself is changed.
        int i = list.size() % 4;
        if (i != 0) {
            i = 4 - i;
            for (int j = 0; j < i; j++) {
                list.add(MenuInfo.getNoneItem());
            }
        }
    }

    private void noMoreNew(View ivNew, MenuInfo info) { // 点击后保存关闭状态
        // Stores false under the item's funcId to mark its badge as dismissed; commit writes
        // synchronously.
        sp.edit().putBoolean(info.funcId, false).commit();
        ivNew.setVisibility(View.GONE);
    }

    private void reportTimesEvent(MenuInfo info) {
        try {
            HuanJuBaoApp hjbApp = (HuanJuBaoApp) context.getApplication();

            // Both the user's yy uid and the item's funcId must parse as longs. A missing login
            // user or a non-numeric value throws, and the catch only prints it, so the tap still
            // goes on to start its target.
            long yyuid = Long.parseLong(hjbApp.getLoginUser().getYyUid());
            HiidoSDK.instance().reportTimesEvent(yyuid, String.valueOf(Long.parseLong(info.funcId)), "菜单统计");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
