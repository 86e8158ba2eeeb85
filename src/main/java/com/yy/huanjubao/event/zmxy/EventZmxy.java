/*
 * Event holding a single refresh flag, set by the constructor and changeable through its setter.
 */
package com.yy.huanjubao.event.zmxy;

public class EventZmxy {

boolean needRefresh;

public boolean isNeedRefresh() {
	return needRefresh;
}

public void setNeedRefresh(boolean needRefresh) {
	this.needRefresh = needRefresh;
}

public EventZmxy(boolean needRefresh) {
	super();
	this.needRefresh = needRefresh;
}

}
