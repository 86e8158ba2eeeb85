/*
 * Shows two purchase tabs in a ViewPager under a styled LineTabIndicator: YY会员 first, then YY紫钻.
 * It also requests the "yyvip" ad without a callback listener. The only click handling is the back
 * button, which finishes the activity.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.LineTabIndicator;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.advertisement.AdExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买YY会员与YY紫钻
 */
public class YYMemberActivity extends BaseFragmentActivity {

    private View btnBack;

    private ViewPager mViewPager;

    private YYMemberFragmentAdapter mViewPagerAdapter;

    private LineTabIndicator lineTabIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_buy_member_main);
        init();
    }

    private void init() {

        btnBack = findViewById(R.id.btnBack);
        mViewPager = (ViewPager) findViewById(R.id.vpContent);
        lineTabIndicator = (LineTabIndicator) findViewById(R.id.lineTabIndicator);
        lineTabIndicator.setTabTextSize(14);
        lineTabIndicator.setBackgroundColor(getResources().getColor(R.color.C_E9E9F0));
        lineTabIndicator.setIndicatorColor(getResources().getColor(R.color.C_F85645));
        lineTabIndicator.setTextSelectedColor(getResources().getColor(R.color.C_F85645));
        lineTabIndicator.setTextUnselectColor(getResources().getColor(R.color.C_333333));

        // Fragments and tabTitles are added in the same order, so index 0 pairs the member
        // fragment with "YY会员" and index 1 pairs the purple fragment with "YY紫钻".
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new YYMemberBuyFragment());
        fragments.add(new YYPurpleBuyFragment());

        List<String> tabTitles = new ArrayList<String>();
        tabTitles.add("YY会员");
        tabTitles.add("YY紫钻");
        mViewPagerAdapter = new YYMemberFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        mViewPager.setAdapter(mViewPagerAdapter);
        lineTabIndicator.setViewPager(mViewPager);
        btnBack.setOnClickListener(new ViewOnClickListener());

        // YY会员页广告
        AdExecutor adExecutor = new AdExecutor("yyvip", this, (ViewGroup) findViewById(R.id.vAdContainer), null);
        // The listener argument is null, so nothing here reacts to the ad loading, failing or
        // being clicked.
        adExecutor.requestAd();

    }

    /**
     * Shared click handler that acts only on btnBack; clicks on any other id fall through to
     * default and do nothing.
     */
    class ViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.btnBack:
                // 返回
                finish();
                break;

            default:
                break;
            }
        }

    }

}
