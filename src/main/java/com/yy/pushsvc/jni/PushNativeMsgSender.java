/*
 * Sends the environment setup request to native code. InitEnv wraps the token, device id, device
 * string and client version in a PushInitEnv, encodes it and passes the bytes under
 * EVENT_PUSH_INIT_ENV to the static nativeHelper.sendRequest.
 */
package com.yy.pushsvc.jni;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.msg.EventType;

public class PushNativeMsgSender {
	public HJPushService mContext;
	public PushNativeMsgSender(HJPushService context){
		mContext=context;
	}
	public void InitEnv(byte[] token,byte[] devID,byte[] devVer,int cliVer){
		nativeHelper.sendRequest(EventType.EVENT_PUSH_INIT_ENV, new PushInitEnv(token, devID, devVer, cliVer).marshall());
	}
	
	static public class PushInitEnv extends Marshallable{
		public final byte PLATFM_ANDROID=0;
		public byte mOsPlatfm=PLATFM_ANDROID;
		public byte[] mToken;
		public int mCliVer;
		public byte[] mDevId;
		public byte[] mDevMode;

		public PushInitEnv(byte[] token,byte[] devID,byte[] devVer,int cliVer){
			mToken=token;
			mCliVer=cliVer;
			mDevId=devID;
			mDevMode=devVer;
		}

		@Override
		public byte[] marshall() {
			pushByte(mOsPlatfm);
			pushBytes(mToken);
			pushBytes(mDevId);
			pushBytes(mDevMode);
			pushInt(mCliVer);
			return super.marshall();
		}
	}
}
