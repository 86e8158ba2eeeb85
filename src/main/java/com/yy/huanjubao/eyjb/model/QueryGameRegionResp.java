/*
 * Wraps a list of GameRegion entries, which stays null until setRegions is called.
 */
package com.yy.huanjubao.eyjb.model;

import java.util.List;

public class QueryGameRegionResp {
    private List<GameRegion> regions;

    public List<GameRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<GameRegion> regions) {
        this.regions = regions;
    }
}
