/*
 * Supplies one AdItemFragment per AdInfo in the adapter's list to a ViewPager, with the page count
 * following the list size; setList swaps the whole backing list.
 */
package com.yy.huanjubao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yy.huanjubao.model.AdInfo;
import com.yy.huanjubao.ui.fragment.AdItemFragment;

import java.util.ArrayList;

public class AdViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<AdInfo> list = new ArrayList<AdInfo>();

	public AdViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment from the entry at the same index, so the list must hold
		// at least position + 1 entries.
		Fragment fragment = new AdItemFragment(list.get(position));
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "123";
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public ArrayList<AdInfo> getList() {
		return list;
	}

	public void setList(ArrayList<AdInfo> newList) {
		this.list = newList;
	}
}
