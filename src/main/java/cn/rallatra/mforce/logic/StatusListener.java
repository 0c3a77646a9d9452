/*
 * Callback told when a banner changes, given a type code and a message.
 */
package cn.rallatra.mforce.logic;

public interface StatusListener {
    void onBannerUpdated(int type, String message);
}
