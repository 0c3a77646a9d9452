/*
 * A status listener tied to a message-center fragment whose onStatus callback ignores every
 * sender, status, message id and intent it receives, so registering it changes nothing.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.StatusListener;

final class CallbackStub implements StatusListener {

    final MessageCenterFragment owner;

    CallbackStub(final MessageCenterFragment owner) {
        this.owner = owner;
    }

    @Override public final void onStatus(MessageSender sender, int status, String msgId, Intent intent) {
    }
}
