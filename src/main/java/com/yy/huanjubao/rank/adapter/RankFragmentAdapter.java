/*
 * Serves pages and titles straight from the two lists given at construction. The lists are held,
 * not copied, so later changes to them are seen by later calls.
 */
package com.yy.huanjubao.rank.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 排行榜的日/周/月三页，页标题给 LineTabIndicator 显示；fragments 与 tabTitles 按下标一一对应
 */
public class RankFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<String> tabTitles;

	public RankFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> tabTitles) {
		super(fm);
		this.fragments = fragments;
		this.tabTitles = tabTitles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// tabTitles must be at least as long as fragments, because the page count comes from
		// fragments alone.
		return tabTitles.get(position);
	}
}
