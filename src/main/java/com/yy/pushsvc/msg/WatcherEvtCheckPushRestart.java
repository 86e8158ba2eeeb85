/*
 * Watcher event whose type is fixed at construction to WATCHER_EVENT_CHECK_PUSH_RESTART, 501.
 */
package com.yy.pushsvc.msg;

public class WatcherEvtCheckPushRestart extends WatcherEventBase{
	public WatcherEvtCheckPushRestart(){
		setEventType(WATCHER_EVENT_CHECK_PUSH_RESTART);
	}
}
