/*
 * Plain holder naming the state-machine timer that fired.
 */
package com.yy.pushsvc.msg;

/**
 * Payload of internal event 202; key names the state machine timer that fired.
 */
public class SMTimerEvent {
	public String key;

	public SMTimerEvent() {
	}
}
