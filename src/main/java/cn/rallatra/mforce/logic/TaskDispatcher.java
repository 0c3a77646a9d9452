/*
 * Process-wide executor for DispatchTask. submit wraps the message fields in a task that runs on a
 * thread pool, and each task reads the stored context when it calls MsgFile and MessageSender.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.data.ResultCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskDispatcher {
    Context context;

    private TaskDispatcher(Context context) {
        this.context = context;
        
        taskQueue = new LinkedBlockingQueue<Runnable>();
        // The pool has core size 2, maximum 16 and a one-second keep-alive; tasks wait in the
        // unbounded LinkedBlockingQueue in submission order.
        executor = new ThreadPoolExecutor(2, 16, 1L, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    
    private static TaskDispatcher instance;
    /**
     * The lock makes creation happen once; the first caller's context is kept and later arguments
     * are ignored.
     */
    public static TaskDispatcher getInstance(Context context) {
        synchronized (TaskDispatcher.class) {
            if (instance == null) {
                instance = new TaskDispatcher(context);
            }
        }
        
        return instance;
    }
    
    public final void submit(String appId, String uuid, long timestamp, 
            int msgType, String fromId, String toId,
            boolean isPubAccount, ResultCallback mfCallback) {
        
        executor.execute(new DispatchTask(this, appId, uuid, 
                timestamp, msgType, fromId, toId, isPubAccount, mfCallback));
    }
    
    private Executor executor;
    private BlockingQueue<Runnable> taskQueue;
}
