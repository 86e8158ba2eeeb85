/*
 * Encodes a list of app keys: the key count, each key, then the app-key-to-ticket map through
 * pushMap. unmarshall is empty, so decoding never changes the object.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RegCaredApp extends Marshallable {
	public List<Integer> appKeys=new LinkedList<Integer>();
	//appkey和ticket的对应关系
	public Map<Integer,byte[]> appkeyTicket=new TreeMap<Integer,byte[]>();
	public RegCaredApp(){
		setType(EventType.EVENT_REG_CARED_APP);
	}

	@Override
	public byte[] marshall() {

		pushInt(appKeys.size());
		for(int i=0;i<appKeys.size();i++){
			pushInt(appKeys.get(i));
		}
		pushMap(appkeyTicket, byte[].class);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
	}
}
