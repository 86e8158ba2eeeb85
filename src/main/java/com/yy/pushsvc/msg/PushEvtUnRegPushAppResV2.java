/*
 * Decodes the unbind-result event. unmarshall pops appID, the UTF-8 account and the result code in
 * wire order, so reordering the pops misreads every field after the moved one.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 22: result of an account unbind. Layout: int appID, string16 account, int resCode.
 */
public class PushEvtUnRegPushAppResV2 extends Marshallable {
	public int mAppID;
	public String mAccount;
	public int mResCode;

	public PushEvtUnRegPushAppResV2() {
		setType(EventType.EVENT_UNREG_PUSH_APP_RES_V2);
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		mAppID = popInt();
		mAccount = popString16("utf-8");
		mResCode = popInt();
	}
}
