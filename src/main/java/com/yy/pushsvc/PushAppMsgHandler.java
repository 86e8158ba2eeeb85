/*
 * Fans out push messages and tokens to every registered BroadcastAction, in the order they were
 * added, through one eagerly created shared instance. Observers sit in a plain LinkedList, so one
 * added twice is called twice, and removeBroadcastAction drops only the first equal entry.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;

import java.util.LinkedList;
import java.util.List;

public class PushAppMsgHandler
{
	private static PushAppMsgHandler inst = new PushAppMsgHandler();
	
	public static PushAppMsgHandler getInstance()
	{
		return inst;
	}
	
	private List<BroadcastAction> obs = new LinkedList<BroadcastAction>();
	
	private PushAppMsgHandler() {}
	
	public void addBroadcastAction(BroadcastAction act)
	{
		obs.add(act);
	}
	
	public void removeBroadcastAction(BroadcastAction act)
	{
		obs.remove(act);
	}
	
	public void onPushMsgReceived(long uid, byte[] msg)
	{
		PushLog.inst().log( PushLog.ELogLevel.INFO, "got push msg, num of obs = " + obs.size());
		for (BroadcastAction act : obs)
		{
			act.onPushMessageReceived(uid, msg);
		}
	}
	
	public void onTokenReceived(byte[] token)
	{
		PushLog.inst().log( PushLog.ELogLevel.INFO, "got token, num of obs = " + obs.size());
		for (BroadcastAction act : obs)
		{
			act.onTokenReceived(token);
		}
	}
}
