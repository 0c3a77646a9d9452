/*
 * Runs on the Timer's thread and only posts message 0 to the finder's handler, so the timeout
 * handling runs on the handler's thread.
 */
package cn.rallatra.mforce.widget.common.location;

import java.util.TimerTask;

/**
 * 超时处理
 */
final class TimeoutTask extends TimerTask {

    final LocationFinder owner;

    TimeoutTask(LocationFinder owner) {super(); this.owner = owner;}

    @Override
    public final void run() {
        owner.handler.sendEmptyMessage(0);
    }
}
