/*
 * Adapts a Notification to CompletionCallback: completion finishes the Notification, with no
 * message marked read.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.utils.CompletionCallback;

final class FinishCallbackAdapter implements CompletionCallback {

    final Notification owner;

    FinishCallbackAdapter(Notification n) {
        owner = n;
    }

    @Override
    public final void onComplete() {
        owner.finish();
    }
}
