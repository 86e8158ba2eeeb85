/*
 * Pages a list of image URLs as fragments: getCount follows the list size, and getItem builds a
 * new ImageItemFragment holding the URL at that position.
 */
package com.yy.huanjubao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerAdapter extends FragmentPagerAdapter {
	
	private List<String> listUrl = new ArrayList<>();
	
	public ImageViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public List<String> getListUrl() {
		return listUrl;
	}

	/**
	 * Stores the caller's list reference without copying it, so later changes to that list show
	 * through getCount and getItem.
	 */
	public void setListImageUrl(List<String> listUrl) {
		this.listUrl = listUrl;
	}

	@Override
	public Fragment getItem(int position) {
		ImageItemFragment fragment = new ImageItemFragment();
		
		fragment.setImageUrl(listUrl.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return listUrl.size();
	}

}
