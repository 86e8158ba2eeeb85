/*
 * Pager adapter that creates one ImageItemFragment per image URL; the page count is the list size,
 * and page i shows URL i.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yy.huanjubao.common.ImageItemFragment;

import java.util.ArrayList;
import java.util.List;

public class YYVIPPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so the count is 0 until a list is set; setListImageUrl replaces the reference
     * rather than copying the list.
     */
    private List<String> listUrl = new ArrayList<>();

    public YYVIPPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<String> getListUrl() {
        return listUrl;
    }

    public void setListImageUrl(List<String> listUrl) {
        this.listUrl = listUrl;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only for positions that have no fragment yet.
        ImageItemFragment fragment = new ImageItemFragment();
        fragment.setImageUrl(listUrl.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return listUrl.size();
    }

}
