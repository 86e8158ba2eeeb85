/*
 * Feeds a ViewPager with one new AdFragment per AdModel in the list it is given.
 */
package com.yy.huanjubao.common.advertisement;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ScrollAdAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference and unset until setAdModels, so getCount and getItem need that call first.
     */
    private List<AdModel> adModels;

    public ScrollAdAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        AdModel ad = adModels.get(position);

        AdFragment adFragment = new AdFragment();
        adFragment.setAd(ad);

        return adFragment;
    }

    @Override
    public int getCount() {
        return adModels.size();
    }

    public List<AdModel> getAdModels() {
        return adModels;
    }

    public void setAdModels(List<AdModel> adModels) {
        this.adModels = adModels;
    }
}
