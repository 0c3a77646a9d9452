/*
 * Runs AppMsgManager.processSyncReadMessages for one user id and payload on its own thread, once
 * start() is called, keeping that work off the caller's thread.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.AppMsgManager;

final class ServerRequestThread extends Thread {
    final String userId;

    final String payload;

    ServerRequestThread(String userId, String payload) {
        this.userId = userId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        AppMsgManager.getInstance(MForceApp.getInstance())
                .processSyncReadMessages(userId, payload);
    }
}
