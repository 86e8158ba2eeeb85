/*
 * Holds only the activity id, set at construction and read with getActivityId, so subscribers can
 * match it against the activity they show.
 */
package com.yy.huanjubao.event.eyjb;

/**
 * Event posted once a share (晒单) was added for an activity; the order detail screen of that
 * activity then switches its button to "查看晒单".
 */
public class EventEyjbShareOrder {
    private long activityId;

    public EventEyjbShareOrder(long activityId) {
        this.activityId = activityId;
    }

    public long getActivityId() {
        return activityId;
    }
}
