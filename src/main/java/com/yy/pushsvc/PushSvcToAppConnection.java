/*
 * A ServiceConnection whose connect and disconnect callbacks are both empty, so binding with it
 * triggers nothing here.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PushSvcToAppConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
