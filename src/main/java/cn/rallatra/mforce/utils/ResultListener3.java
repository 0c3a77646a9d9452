package cn.rallatra.mforce.utils;

import android.content.Intent;

/**
 * Single callback for every outcome. Send failures arrive from inside sendMessage; replies and
 * timeouts arrive on the sender's handler thread.
 */
public interface ResultListener3 {
    
    /*
     * code == 0: success
     * code == -1: error. network broken
     * code == -2: error. server error
     * code == -3: timeout
     * code == -4: error. sending the request threw an exception
     * code == -5: error. reported by intent
     */
    public void onResult(DirectMessageSender sender,
            int code, String refId, Intent i);
    
}
