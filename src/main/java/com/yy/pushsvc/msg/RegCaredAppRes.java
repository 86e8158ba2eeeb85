/*
 * Decodes a registration reply: a key count and the keys, the result code, then, only if bytes
 * remain, a map from app key to auth result.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RegCaredAppRes extends Marshallable {
	public List<Integer> appKeys=new LinkedList<Integer>();
	public Map<Integer,Integer> mAppkeyResauthRes=new TreeMap<Integer,Integer>();
	public int resCode;
	
	@Override
	public byte[] marshall() {

		pushInt(appKeys.size());
		for(int i : appKeys){
			pushInt(i);
		}
		pushInt(resCode);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		int nSize=popInt();
		while(nSize-->0){
			appKeys.add(popInt());
		}
		resCode=popInt();
		// If no bytes remain, the map stays the empty TreeMap it was created with, never null.
		if (hasRemainingBuffer()) {
			mAppkeyResauthRes = popMap(Integer.class, Integer.class);
		}
	}
}
