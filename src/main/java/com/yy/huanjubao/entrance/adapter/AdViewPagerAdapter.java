/*
 * Supplies a view pager with one AdItemFragment per AdInfo in the held list. The page count
 * follows that list's size, and every page reports the same fixed title.
 */
package com.yy.huanjubao.entrance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yy.huanjubao.entrance.model.AdInfo;
import com.yy.huanjubao.entrance.ui.AdItemFragment;

import java.util.ArrayList;

public class AdViewPagerAdapter  extends FragmentPagerAdapter{

    private ArrayList<AdInfo> list = new ArrayList<AdInfo>();

    public AdViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new AdItemFragment(list.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public ArrayList<AdInfo> getList() {
        return list;
    }

    /**
     * Replaces the list reference rather than copying it, so later edits the caller makes to that
     * list change what getCount and getItem see.
     */
    public void setList(ArrayList<AdInfo> list) {
        this.list = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  "123";
    }
}
