/*
 * Callback contract for native events: an event type plus its marshalled body bytes.
 */
package com.yy.pushsvc.jni;

/**
 * Receives the events the native push library raises (event type, marshalled body); called on the
 * native side's thread.
 */
public interface INativeEventHandler {
	void onEvent(int eventType, byte[] binIn);
}
