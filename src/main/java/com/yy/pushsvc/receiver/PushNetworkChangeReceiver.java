/*
 * Tracks connectivity for a HJPushService. On each broadcast it reports availability to the
 * service as event 203. When the active connected network's type differs from the last remembered
 * one, it tells the service about the change, and for Wi-Fi it also calls HttpTaskMgr.handleTasks.
 * The remembered type is seeded by getNetworkType in the constructor, so the service must already
 * be able to hand out system services when this receiver is built.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.HttpTaskMgr;
import com.yy.pushsvc.util.PushLog;

public class PushNetworkChangeReceiver extends BroadcastReceiver {
	
	private static final String TAG = "PushNetworkChangeReceiver";  

	private HJPushService mPushService = null;
	/**
	 * -1 means no type is known yet; while it stays -1, a connected network is only recorded and
	 * is not reported as a change.
	 */
	private int mLastNetworkStatus = -1;
	
	public PushNetworkChangeReceiver(HJPushService pushService) {
		mPushService = pushService;
		mLastNetworkStatus = getNetworkType();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Availability is sent on every broadcast, connected or not, before any type comparison.
		boolean networkAvailable = isNetworkAvailable();
		// 203: network status changed event
		mPushService.sendEventToServiceOnMainThread(203, networkAvailable);
            
		ConnectivityManager connectivityManager = (ConnectivityManager)mPushService.
                getSystemService(Context.CONNECTIVITY_SERVICE);   
        if (null != connectivityManager) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (null!=activeNetInfo && null!= activeNetInfo.getState() &&
                    activeNetInfo.getState()==NetworkInfo.State.CONNECTED)            
            {  
                PushLog.inst().log(PushLog.ELogLevel.INFO, 
                        "PushNetworkChangeReceiver.onReceive Network type is " + activeNetInfo.getType());
                
               
                // Example: remembered TYPE_MOBILE, active TYPE_WIFI, so
                // onNetworkChanged(TYPE_WIFI) and handleTasks run and TYPE_WIFI is remembered; if
                // the remembered value was -1, the else branch only records the type.
                if (mLastNetworkStatus != activeNetInfo.getType()
                		&& mLastNetworkStatus != -1 ){  
                	
                	mPushService.onNetworkChanged(activeNetInfo.getType());

                	// Only Wi-Fi and mobile update the remembered type here; any other connected
                	// type is reported through onNetworkChanged but not stored, so it is reported
                	// again on the next broadcast.
                	if (activeNetInfo.getType()==ConnectivityManager.
                			TYPE_WIFI){
                		PushLog.inst().log(PushLog.ELogLevel.INFO, "Network is TYPE_WIFI");

           			 	HttpTaskMgr.instance().handleTasks();
           			 	mLastNetworkStatus = activeNetInfo.getType();

                	}else if (activeNetInfo.getType()==ConnectivityManager.
                			TYPE_MOBILE){
                			 PushLog.inst().log(PushLog.ELogLevel.INFO, "Network is TYPE_MOBILE");
                	
                			 mLastNetworkStatus = activeNetInfo.getType();

                	}             	
                }else{
           			PushLog.inst().log(PushLog.ELogLevel.INFO, "Network type not changed "
        					+ mLastNetworkStatus);
        			// This branch is what replaces the initial -1; when the network is not
        			// connected, the remembered type is left unchanged.
        			mLastNetworkStatus = activeNetInfo.getType();
                }
            }else{
            	PushLog.inst().log(PushLog.ELogLevel.INFO, 
                        "PushNetworkChangeReceiver.onReceive Network not connected");
            }
        }  
    }  
	
	public int getNetworkType(){
		 // Returns TYPE_MOBILE if the mobile network is connected, else TYPE_WIFI if Wi-Fi is
		 // connected, else -1; mobile is checked first, so with both connected the result is
		 // mobile even when the active network is Wi-Fi.
		 int networkType = -1;
		 ConnectivityManager manager = (ConnectivityManager) mPushService.
                 getSystemService(Context.CONNECTIVITY_SERVICE);   
		 NetworkInfo info = manager.getActiveNetworkInfo();

		 boolean networkAvailable = (info != null);
		 if (networkAvailable == true) {
		         NetworkInfo netInfo = manager.getNetworkInfo(
		                 ConnectivityManager.TYPE_MOBILE);
		         NetworkInfo wifiInfo = manager.getNetworkInfo(
		                 ConnectivityManager.TYPE_WIFI);

		         if (netInfo != null && netInfo.isConnected()) {
		        	 networkType = ConnectivityManager.TYPE_MOBILE;
		                 return networkType;
		         }else if (wifiInfo != null && wifiInfo.isConnected()) {
		        	 networkType = ConnectivityManager.TYPE_WIFI;
		                 return networkType;
		         }
		 }
		 return networkType;
		 
	}
	/**
	 * False when there is no active network; otherwise true only if the mobile or Wi-Fi network
	 * info reports connected, so an active network of any other type counts as unavailable.
	 */
	public boolean isNetworkAvailable() {
        ConnectivityManager conMan = (ConnectivityManager) mPushService.
                getSystemService(Context.CONNECTIVITY_SERVICE);

	        
        NetworkInfo info = conMan.getActiveNetworkInfo();
        boolean networkAvailable = (info != null);

        if (networkAvailable == true) {
                NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.isConnected()) {
                        networkAvailable = true;
                } else if (wifiInfo != null && wifiInfo.isConnected()) {
                        networkAvailable = true;
                } else {
                        networkAvailable = false;
                }

        }
        return networkAvailable;
	}

	/**
	 * True only when an active network exists and the Wi-Fi network info reports connected.
	 */
	public boolean isWifi() {
	    ConnectivityManager conMan = (ConnectivityManager) mPushService.
	            getSystemService(Context.CONNECTIVITY_SERVICE);

	 
	    NetworkInfo info = conMan.getActiveNetworkInfo();
	    boolean networkAvailable = (info != null);

	    if (networkAvailable == true) {

	            NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.
	                    TYPE_WIFI);
			
	            if (wifiInfo != null && wifiInfo.isConnected()) {
	                    networkAvailable = true;
	            } else {
	                    networkAvailable = false;
	            }

	    }
	    return networkAvailable;
	}
}
