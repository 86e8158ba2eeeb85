/*
 * Hosts four fragment screens in a FragmentTabHost whose own tab strip is hidden, so the
 * RadioGroup rgTabs acts as the visible tab bar. init sets up the tab host, registers each
 * fragment under a string tag, shows "Home", then switches tag and title text whenever a radio
 * button is checked. No radio case selects the "Catalog" tab, and the rbMine button opens a
 * separate activity instead of a tab. catalogId is a plain value held for other code through its
 * getter and setter, starting at "100".
 */
package com.yy.huanjubao.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.fragment.EyjbHelpFragment;
import com.yy.huanjubao.ui.fragment.EyjbHomeFragment;
import com.yy.huanjubao.ui.fragment.EyjbProductCatalogFragment;
import com.yy.huanjubao.ui.fragment.EyjjDealFragment;

/**
 * 
 * 一元聚宝主页
 * 
 */
public class EyjbMainActivity extends BaseTradeActtivity {

	private FragmentTabHost mTabHost;
	private RadioGroup rgTabs;
	private TextView tvTitle;
	private String catalogId = "100";

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String classifyId) {
		this.catalogId = classifyId;
	}

	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	public void setmTabHost(FragmentTabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

	public RadioGroup getRgTabs() {
		return rgTabs;
	}

	public void setRgTabs(RadioGroup rgTabs) {
		this.rgTabs = rgTabs;
	}

	@Override
	protected void init() {
		rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; it binds the host to the support fragment manager and
		// puts each tab's fragment into the R.id.realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("Home"), EyjbHomeFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Deal").setIndicator("Deal"), EyjjDealFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Help").setIndicator("Help"), EyjbHelpFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Catalog").setIndicator("Catalog"), EyjbProductCatalogFragment.class, null);
		mTabHost.setCurrentTabByTag("Home");
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// The initial check happens before the listener is registered, so it fires no callback and
		// the title keeps its layout text until the user picks another tab.
		rgTabs.check(R.id.rbHome);
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbHome:
					tvTitle.setText("一元聚宝");
					mTabHost.setCurrentTabByTag("Home");
					break;
				case R.id.rbDeal:
					tvTitle.setText("最新揭晓");
					mTabHost.setCurrentTabByTag("Deal");
					break;
				case R.id.rbHelp:
					tvTitle.setText("关于“一元聚宝”活动");
					mTabHost.setCurrentTabByTag("Help");
					break;
				case R.id.rbMine:
					// rbMine leaves the tab host on its current tab and starts
					// EyjbJoinedListActivity, passing the logged-in account id and a "true" string
					// flag.
					Bundle bundle = new Bundle();
					bundle.putString("accountId", loginUser.getAccountId());
					bundle.putString("BACK_FLAG_START_MAIN_ACTIVITY", "true");
					nextActivity(EyjbJoinedListActivity.class, bundle);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_eyjb_main;
	}
}
