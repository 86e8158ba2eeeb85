/*
 * Pager adapter that turns a list of image URLs into one ImageItemFragment per page, with the page
 * count equal to the list size.
 */
package com.yy.huanjubao.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerAdapter extends FragmentPagerAdapter{
	private List<String> listUrl  = new ArrayList<String>();
	
	public List<String> getListUrl() {
		return listUrl;
	}

	public void setListImageUrl(List<String> listUrl) {
		// The given list is held by reference, not copied.
		this.listUrl = listUrl;
	}

	public ImageViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The position indexes the URL list directly, so it must be below getCount().
		ImageItemFragment fragment = new ImageItemFragment();
		fragment.setImageUrl(listUrl.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return listUrl.size();
	}

}
