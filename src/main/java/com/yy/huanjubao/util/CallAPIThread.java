/*
 * Runs background tasks on one shared, static pool of five threads and logs how long handing each
 * task to the pool took.
 */
package com.yy.huanjubao.util;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallAPIThread {
    public static ExecutorService service = Executors.newFixedThreadPool(5);

    public static void excuteNewThread(Runnable runAble, Activity activity){
        long t1 = System.currentTimeMillis();
        // The logged time covers only submitting the task, since execute returns without waiting
        // for the task to run.
        service.execute(runAble);
        long t2 = System.currentTimeMillis();
        Log.d("CallAPIThread", runAble.getClass().getSimpleName() + " spend :" + (t2-t1));
    }

    public static void destroy(){
    }
}
