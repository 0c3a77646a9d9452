/*
 * Handler bound to the looper of the thread that creates it: messages with what 0 or 1 refresh the
 * message-center fragment's title, other codes are ignored, and nothing runs once the fragment is
 * no longer added.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class ReloadHandler extends Handler {
    final MessageCenterFragment owner;

    public ReloadHandler(MessageCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.isAdded()) {
            switch (msg.what) {
            case 0:
            case 1:
                owner.refreshTitle();
                break;
            default:
                break;
            }
        }
    }
}
