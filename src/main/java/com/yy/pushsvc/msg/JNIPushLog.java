/*
 * Carries one native log record as a single byte array; eventType exposes the type stored by the
 * base class.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class JNIPushLog extends Marshallable{
	public byte[] log;
	
	public int eventType(){
		return getType();
	}
	
	public byte[] marshall() {
		pushBytes(log);
		return super.marshall();
	}

	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		log = popBytes();
	}	
}
