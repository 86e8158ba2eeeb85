/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves. Sharing is
 * an outside service; initialising it only logs.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK");
    }
}
