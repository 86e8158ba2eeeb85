/*
 * Builds the cells of a menu grid from MenuInfo entries and pads the list with blank entries up to
 * a multiple of four. Both constructors read the serialized loginUser extra from the hosting
 * activity's intent. Every click uses that user's account id for a statistics report, and clicks
 * on non-web entries also pass the user on to the next activity. getView picks one of three cell
 * looks: a "more" cell, a blank filler cell, or an icon-and-name cell that either opens
 * WebviewActivity or starts the entry's own activity class.
 */
package com.yy.huanjubao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.model.MenuInfo;
import com.yy.huanjubao.ui.BaseTradeActtivity;
import com.yy.huanjubao.ui.WebviewActivity;

import java.util.ArrayList;

public class MenuGridViewAdapter extends BaseAdapter {

    private ArrayList<MenuInfo> list;
    private LayoutInflater inflater;
    private LoginUser loginUser;
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private Activity context;

    public MenuGridViewAdapter(final Activity mActivity) {
        this.context = mActivity;
        this.inflater = LayoutInflater.from(mActivity);
        this.loginUser = (LoginUser) this.context.getIntent().getSerializableExtra("loginUser");
        this.setList(new ArrayList<MenuInfo>());
    }

    /**
     * This constructor also reads the login user from the intent.
     */
    public MenuGridViewAdapter(final Activity c, final ArrayList<MenuInfo> menus) {
        this.context = c;
        this.list = menus;
        this.inflater = LayoutInflater.from(c);
        this.loginUser = (LoginUser) this.context.getIntent().getSerializableExtra("loginUser");
        // setList pads this same list object in place, so the caller's menus list also grows by
        // the filler entries.
        this.setList(menus);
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
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;

        view = this.inflater.inflate(R.layout.menu_item, null);

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvMore = (TextView) view.findViewById(R.id.tvMore);

        final MenuInfo info = this.list.get(position);
        // More and blank cells keep the icon and name INVISIBLE, so their layout space is kept,
        // and neither gets a click listener; tvMore shows only on the more cell.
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
            // Only real entries get a click handler, and isWebView chooses between a fixed web
            // page and info.activityClass.
            if (info.isWebView) {
                view.setOnClickListener(new View.OnClickListener() {

                    // Reports a times event keyed by the login user's account id and by
                    // info.funcId, both parsed as longs: funcId "007" is sent as "7", and a
                    // non-numeric value throws NumberFormatException before any activity starts.
                    @Override
                    public void onClick(final View v) {
                        // 上报统计
                        HiidoSDK.instance().reportTimesEvent(Long.parseLong(MenuGridViewAdapter.this.loginUser.getAccountId()), String.valueOf(Long.parseLong(info.funcId)), "菜单统计");
                        // The web branch sends only a title and a URL extra; loginUser is not
                        // passed on.
                        Intent intent = new Intent(MenuGridViewAdapter.this.context, WebviewActivity.class);
                        intent.putExtra("title", "贝富商城");
                        intent.putExtra("url", "http://wap.mall.example");
                        MenuGridViewAdapter.this.context.startActivity(intent);
                    }
                });

            } else {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // 上报统计
                        HiidoSDK.instance().reportTimesEvent(Long.parseLong(MenuGridViewAdapter.this.loginUser.getAccountId()), String.valueOf(Long.parseLong(info.funcId)), "菜单统计");
                        // loginUser travels in a Bundle under the same key, so the started
                        // activity can read it with getSerializableExtra just as these
                        // constructors do.
                        Intent intent = new Intent(MenuGridViewAdapter.this.context, info.activityClass);

                        Bundle extras = new Bundle();
                        extras.putSerializable("loginUser", MenuGridViewAdapter.this.loginUser);
                        intent.putExtras(extras);
                        BaseTradeActtivity.addActivity(MenuGridViewAdapter.this.context);
                        MenuGridViewAdapter.this.context.startActivity(intent);
                    }
                });
            }
        }

        return view;
    }

    public ArrayList<MenuInfo> getList() {
        return this.list;
    }

    /**
     * Pads in place with MenuInfo.getNoneItem() entries: 6 entries give 6 % 4 = 2, so 4 - 2 = 2
     * fillers bring the list to 8, while 8 or 0 entries get none. Fillers count in getCount, and
     * calling setList again on an already padded list adds nothing.
     */
    public void setList(final ArrayList<MenuInfo> l) {
        this.list = l;
        int mod = this.list.size() % 4;
        if (mod != 0) {
            mod = 4 - mod;
            for (int i = 0; i < mod; i++) {
                this.list.add(MenuInfo.getNoneItem());
            }
        }
    }

}
