/*
 * Carries a count beside a list of SimpleActivityItem entries. The count is a separate long, so it
 * is not tied to the list's size, and the list is null until it is set.
 */
package com.yy.huanjubao.eyjb.model;

import java.util.List;

public class EyjbActivityListResp {
    private long count;
    private List<SimpleActivityItem> simpleList;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<SimpleActivityItem> getSimpleList() {
        return simpleList;
    }

    public void setSimpleList(List<SimpleActivityItem> simpleList) {
        this.simpleList = simpleList;
    }
}
