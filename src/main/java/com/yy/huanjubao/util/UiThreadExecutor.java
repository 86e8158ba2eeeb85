/*
 * Runs tasks on the main thread through a single Handler bound to the main Looper.
 */
package com.yy.huanjubao.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class UiThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runTask(Runnable task) {
        // On the main thread the task runs at once, before runTask returns; from any other thread
        // it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }

    public static void runTask(Runnable task, long delayMillis) {
        // Always posted, even from the main thread, so it never runs before the delay has passed.
        HANDLER.postDelayed(task, delayMillis);
    }
}
