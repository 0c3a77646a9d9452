/*
 * Runs one message dispatch on the TaskDispatcher pool. The task keeps the message fields passed
 * at construction and may mark the message's thumbnail done by timestamp. It then hands every
 * field to the MessageSender singleton, which it gets from the dispatcher's context.
 */
package cn.rallatra.mforce.logic;

import android.os.SystemClock;

import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.db.MsgFile;

final class DispatchTask implements Runnable {
    public DispatchTask(final TaskDispatcher dispatcher, final String appId, final String uuid, 
            final long timestamp, final int msgType, final String fromId, final String toId,
            boolean isPubAccount, final ResultCallback mfCallback) {
        
        this.dispatcher = dispatcher;
        this.appId = appId;
        this.uuid = uuid;
        this.timestamp = timestamp;
        this.fromId = fromId;
        this.msgType = msgType;
        this.mfCallback = mfCallback;
        
        this.toId = toId;
        this.isPubAccount = isPubAccount;
    }
    
    private String appId;
    private String uuid;
    private long timestamp;
    private String fromId;
    private int msgType;
    private ResultCallback mfCallback;
    
    private String toId;
    private boolean isPubAccount;

    final TaskDispatcher dispatcher;

    @Override
    public final void run() {
        SystemClock.uptimeMillis();
        // The flag is true only for public-account messages of type 0 or 5. For example, msgType 5
        // with isPubAccount false gives false, so markThumbDone still runs.
        boolean shouldDelete = (msgType == 0 || msgType == 5) && isPubAccount;
        
        if (!shouldDelete) {
            MsgFile.markThumbDone(dispatcher.context, timestamp);
        }
        
        // Enqueueing happens in every case, after any thumbnail mark.
        MessageSender.getInstance(dispatcher.context).enqueueMessage(appId, uuid, timestamp, msgType, fromId, toId, isPubAccount, mfCallback);
    }
}
