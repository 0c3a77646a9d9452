/*
 * Stops the owning AvatarLoader whenever the call state changes to anything other than idle, that
 * is, ringing or off-hook. Returning to idle does not resume playback.
 */
package cn.rallatra.mforce.widget.common.audioplayer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话状态监听器
 *
 */
final class CallStateListener extends PhoneStateListener {

    final AvatarLoader manager;

    public CallStateListener(AvatarLoader manager) {
        this.manager = manager;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            this.manager.stop();
        }
    }

}
