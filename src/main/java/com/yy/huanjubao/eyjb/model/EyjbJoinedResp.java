/*
 * Wraps a list of EyjbRecordItem entries. The list is null until setJoinedActivityList is called.
 */
package com.yy.huanjubao.eyjb.model;

import java.util.List;

public class EyjbJoinedResp {
    private List<EyjbRecordItem> joinedActivityList;

    public List<EyjbRecordItem> getJoinedActivityList() {
        return joinedActivityList;
    }

    public void setJoinedActivityList(List<EyjbRecordItem> joinedActivityList) {
        this.joinedActivityList = joinedActivityList;
    }
}
