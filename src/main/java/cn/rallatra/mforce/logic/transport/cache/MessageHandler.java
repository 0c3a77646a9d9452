package cn.rallatra.mforce.logic.transport.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker-thread handler of MqttManager. Message 0 (obj = user id) replays the user's message
 * cache file one block at a time: after a block was handed on, the next block is queued, until
 * the file is consumed. Once stopped it ignores further messages.
 */
final class MessageHandler extends Handler {
    private final MqttManager manager;
    private volatile boolean stopped;

    MessageHandler(MqttManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (stopped) {
            return;
        }
        switch (msg.what) {
            case 0: {
                String userId = (String) msg.obj;
                if (userId == null) {
                    break;
                }
                if (manager.restoreFromFile(userId) && !stopped && !hasMessages(0)) {
                    obtainMessage(0, userId).sendToTarget();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops every queued message; the handler does no more work afterwards.
     */
    final void stop() {
        stopped = true;
        removeCallbacksAndMessages(null);
    }
}
