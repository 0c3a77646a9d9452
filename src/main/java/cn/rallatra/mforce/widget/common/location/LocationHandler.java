/*
 * Runs timeout handling on the thread whose Looper the handler was created on. Message 0, posted
 * by TimeoutTask, gives each non-null listener -1 with a null result and then stops the finder.
 */
package cn.rallatra.mforce.widget.common.location;

import android.os.Handler;
import android.os.Message;

/**
 * 超时处理
 */
final class LocationHandler extends Handler {

    final LocationFinder owner;

    LocationHandler(LocationFinder owner) {super(); this.owner = owner;}

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (owner.locationListener != null) owner.locationListener.onLocationResult(-1, null);
                if (owner.addressListener  != null) owner.addressListener.onAddressResult(-1, null);
                owner.stop();
                break;
            default:
                break;
        }
    }
}
