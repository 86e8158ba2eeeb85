/*
 * Holds only an integer event type, set through setEventType; a subclass such as
 * WatcherEvtCheckPushRestart fixes it in its constructor.
 */
package com.yy.pushsvc.msg;

/*
 * watcher事件的基类
 * 不用marshall序列化
 */
public class WatcherEventBase {
	private int mEventType;
	
	public final static int WATCHER_EVENT_CHECK_PUSH_RESTART = 501;
	
	public void setEventType(int eventType){
		mEventType = eventType;
	}
	
	public int getEventType(){
		return mEventType;
	}
}
