/*
 * Handler bound to the looper of the thread that constructs it. Messages with what 2 pass their
 * Result payload to NodeLocation.handleResult; all other codes are ignored.
 */
package cn.rallatra.mforce.ui;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.data.Result;

final class NodeLocationHandler extends Handler {

    final NodeLocation location;

    NodeLocationHandler(NodeLocation v) {
        location = v;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                location.handleResult((Result) msg.obj);
                break;
            default:
                break;
        }
    }
}
