/*
 * Plain holder for an app key and its optional ticket.
 */
package com.yy.pushsvc.msg;

/**
 * Payload of internal event 200: an app key to register, with its ticket or null.
 */
public class InternalRegCaredAppKey {
	public int mAppKey;
	public byte[] mTicket;
}
