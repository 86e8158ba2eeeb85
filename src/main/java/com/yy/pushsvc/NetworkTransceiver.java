/*
 * Sends push requests to the native request channel from Java. Each send is logged, and any
 * Throwable, including errors from a native library that failed to load, is caught and logged, so
 * callers never see a failure.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.jni.nativeHelper;
import com.yy.pushsvc.util.PushLog;

public class NetworkTransceiver {
    private nativeHelper mNativeHelper;
    private static int MSG_BUFFER_SIZE = 50;
    
    public NetworkTransceiver(nativeHelper helper) {
        this.mNativeHelper = helper;
    }
    
    public void fetchMessages(int msg_myrequest) {
        try {
            // The count is the fixed buffer size plus the caller's number, sent as request type 8;
            // for example, 50 + 10 passes 60 to FetchPushMsg.
            nativeHelper.sendRequest(8, (new PushMsgSender.FetchPushMsg(MSG_BUFFER_SIZE + msg_myrequest)).marshall());
            PushLog.inst().log(PushLog.ELogLevel.INFO, "PushMsgSender fetchmsg.");
        } catch (Throwable e) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "nativeHelper lib error");
        }
    }
    
    public void sendRequest(int reqType, byte[] data) {
        try {
            PushLog.inst().log(PushLog.ELogLevel.INFO, 
                    "sending request with id = " + reqType); 
            nativeHelper.sendRequest(reqType, data);
        } catch (Throwable e) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "nativeHelper lib error");
        }
    }
    
    public void sendRequest(Marshallable data) {
        try {
            PushLog.inst().log(PushLog.ELogLevel.INFO, 
                    "sending request with id = " + data.getType()); 
            // The request type comes from the message itself, so this overload needs no separate
            // id.
            nativeHelper.sendRequest(data.getType(), data.marshall());
         
        } catch(Throwable e) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "nativeHelper lib error");
        }
    }   
}
