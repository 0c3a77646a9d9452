package cn.rallatra.mforce.utils;

/**
 * Progress side of a MessageSender request: showLoading when a request goes out, onRefReceived
 * when its reply, failure or timeout arrives, hideLoading when the sender is cancelled or
 * destroyed while waiting.
 */
public interface SendCallback {

    void showLoading(boolean submit);

    void hideLoading();

    void onRefReceived(MessageSender sender, String refId);
}
