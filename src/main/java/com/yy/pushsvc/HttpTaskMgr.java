/*
 * Queues push messages and later processes them in insertion order. The only message type acted on
 * is 10000, which zips the push log directory into the HJPushService folder on external storage
 * and uploads it. Callers add tasks with addTask and drain the queue with handleTasks, both
 * through the single lazily created instance.
 */
package com.yy.pushsvc;

import android.os.Environment;

import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class HttpTaskMgr {
    private final static String TAG = "HttpTaskMgr";
    /**
     * Created on the first instance() call and shared by every caller, so the task list persists
     * between addTask and handleTasks.
     */
    private static HttpTaskMgr mInstance = null;
    
    private ArrayList<PushMessage> mTaskList
     = new ArrayList<PushMessage>();
    
    private HttpTaskMgr() {
    }
    
    public static HttpTaskMgr instance() {
        if (mInstance == null) {
            mInstance = new HttpTaskMgr();
        }
        
        return mInstance;
    }
    
    public void addTask(PushMessage task) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, 
                "HttpTaskMgr.addTask");
        
        mTaskList.add(task);
    }
    
    public void handleTasks() {
        PushLog.inst().log(PushLog.ELogLevel.INFO, 
                "HttpTaskMgr.handleTasks");
        
        Iterator<PushMessage> i = mTaskList.iterator();
                while(i.hasNext()) {
                    PushMessage task = i.next();
                    handlePushEvtSpecialPushMsg(task);
                    // Removing through the iterator keeps the loop free of
                    // ConcurrentModificationException. A task is removed only after its handler
                    // returns, so an exception leaves that task and all later ones queued.
                    i.remove();
                }
    }
    
    public void handlePushEvtSpecialPushMsg(PushMessage msg) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, 
                "HttpTaskMgr.handlePushEvtSpecialPushMsg");
        
        // A msgType other than 10000 matches no case, and the message is simply discarded when
        // handleTasks removes it.
        switch(msg.msgType) {
            case 10000:
                InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
                broadcastMsg.unmarshall(msg.msgBody);
                
                if (broadcastMsg.payload != null) {
                    final String payloadText = new String(broadcastMsg.payload);
                }
                
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                
                Date curDate = new Date(System.currentTimeMillis());
                String timeString = formatter.format(curDate);
                UploadLog uploadLog = new UploadLog();
                
                // The name joins the app key, UID, message ID and timestamp; for example, appKey
                // 3, uid 42 and msgID 7 give HJPushLog_AppKey3_UID42_MsgID7_UploadTime followed by
                // the timestamp and .zip.
                String filename = "HJPushLog_AppKey" + msg.appKey + "_UID" + msg.uid + "_MsgID" +
                        msg.msgID + "_UploadTime" + timeString + ".zip";
             
                uploadLog.setOriLog(PushFileHelper.instance().getAllLogBaseDir(), "log");
                uploadLog.setDstZip(Environment.getExternalStorageDirectory() + File.separator + "HJPushService", filename);
                
                uploadLog.uploadLogDirectly();
                break;
        }
    }
}
