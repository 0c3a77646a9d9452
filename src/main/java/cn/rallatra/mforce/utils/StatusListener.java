package cn.rallatra.mforce.utils;

import android.content.Intent;

/**
 * Single callback for every outcome of a MessageSender request.
 *
 * code == 0: reply received
 * code == 1: reply received to a request sent with force (a refresh)
 * code == -1: network broken
 * code == -2: server error
 * code == -3: timeout
 * code == -4: sending the request threw an exception
 * code == -5: another failure reported by intent
 */
public interface StatusListener {

    void onStatus(MessageSender sender, int code, String refId, Intent intent);
}
