/*
 * Runs push-service work on one background thread and can mark a task type as non-repeating, so at
 * most one task of that type is queued or running at a time. A PushServiceRunnable carries its
 * type and flag, submits itself through excute, and when it ends calls taskFinish, which reopens
 * its type. The type map is shared by submitting threads and the worker, and is only touched under
 * its own lock.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/*
 * 推送Service的线程池，在每个线程执行之前过滤重复任务
 */
public class PushServiceThreadPool {
    private static final String TAG = "PushServiceThreadPool";
    /**
     * Per type: absent means never submitted, false means one is queued or running, true means the
     * last one finished and another may be queued. Only non-null types of non-repeating tasks are
     * stored.
     */
    private TreeMap<String, Boolean> mNotRepetitiveTaskTypes = new TreeMap<String, Boolean>();
    /**
     * A single worker, so tasks run one at a time in submission order.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    public abstract static class PushServiceRunnable implements Runnable {
        private static final String TAG = "PushServiceRunnable";
        private boolean mNotRepetitive = false;
        private String mType = null;
        protected PushServiceThreadPool mThreadPool = null;

        /**
         * Leaves the task repeatable, so execute never filters it by type.
         */
        public PushServiceRunnable(String type, PushServiceThreadPool threadPool) {
            mThreadPool = threadPool;
            mType = type;
        }

        public boolean isNotRepetitive() {
            return mNotRepetitive;
        }

        public PushServiceRunnable(String type, boolean notRepetitive, PushServiceThreadPool threadPool) {
            mType = type;
            mThreadPool = threadPool;
            mNotRepetitive = notRepetitive;
        }

        @Override
        public void run() {
            // taskFinish runs in finally, so the type is cleared even if doRun throws.
            try {
                doRun();
            } finally {
                mThreadPool.taskFinish(mType, mNotRepetitive);
            }
        }

        // 由子类实现
        public abstract void doRun();

        /**
         * Submits through the owning pool under this task's own type; mThreadPool must be set or
         * this throws NullPointerException.
         */
        public void excute() {
            mThreadPool.execute(this, mType);
        }
    }

    public void execute(PushServiceRunnable runnable) {
        // With a null type the call reaches the last branch of execute, so the runnable is only
        // logged and never run.
        execute(runnable, null);
    }

    public void execute(PushServiceRunnable runnable, String taskType) {
        // A shut-down executor would reject the task, so the call returns early instead.
        if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "PushServiceThreadPool.execute thread pool is shutdown, type=" + taskType);
            return;
        }

        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute start task type=" + taskType);
        // Example: type A submitted twice before the first finishes. The first finds no entry,
        // stores false and is queued; the second sees false and is dropped. After the first ends,
        // taskFinish stores true, and the next A stores false and is queued again.
        if (runnable != null && taskType != null && runnable.isNotRepetitive()) {
            synchronized (mNotRepetitiveTaskTypes) {
                PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute start 111");
                Boolean res = mNotRepetitiveTaskTypes.get(taskType);
                if (res != null) {
                    PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute has same task type=" + taskType);
                    if (!res) {
                        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute can not insert task type=" + taskType);
                    } else {
                        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute insert task type=" + taskType);
                        mNotRepetitiveTaskTypes.put(taskType, false);
                        // The pool may have been shut down since the check at the top, so it is
                        // checked again before submitting.
                        if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
                            PushLog.inst().log(PushLog.ELogLevel.INFO,
                                    "PushServiceThreadPool.execute thread pool is shutdown 22 type=" + taskType);
                        } else {
                            mThreadPool.execute(runnable);
                        }
                    }
                } else {
                    PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute new task type=" + taskType);
                    mNotRepetitiveTaskTypes.put(taskType, false);
                    mThreadPool.execute(runnable);
                }
            }
        } else if (runnable != null && taskType != null && !runnable.isNotRepetitive()) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute new task type=" + taskType);
            mThreadPool.execute(runnable);
        } else {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.execute error task type=" + taskType);
        }
    }

    /**
     * Called from PushServiceRunnable.run; storing true lets the next submission of this type
     * through.
     */
    public void taskFinish(String taskType, boolean isNotRepetitive) {
        if (taskType != null && isNotRepetitive) {
            synchronized (mNotRepetitiveTaskTypes) {
                PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.taskFinish taskType=" + taskType);
                mNotRepetitiveTaskTypes.put(taskType, true);
            }
        }
    }

    public void shutdown() {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceThreadPool.shutdown !!!");
        // shutdownNow interrupts the running task and drops queued ones; dropped tasks never run,
        // so their types stay marked false.
        mThreadPool.shutdownNow();
    }

    public boolean awaitTermination(long timeout, TimeUnit unit) {
        // Starts as true, so an interrupted wait also reports true.
        boolean isShutDown = true;
        try {
            isShutDown = mThreadPool.awaitTermination(timeout, unit);
        } catch (InterruptedException e) {
            PushLog.inst().log(PushLog.ELogLevel.WARN,
                    "PushServiceThreadPool.awaitTermination failed: " + StringUtil.exception2String(e));
        }
        return isShutDown;
    }
}
