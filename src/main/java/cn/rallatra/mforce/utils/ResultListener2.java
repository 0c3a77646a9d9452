package cn.rallatra.mforce.utils;

/**
 * Receives the msg_data of a successful MessageSender reply together with its ref id.
 */
public interface ResultListener2 {

    void onResult(MessageSender sender, String refId, String data);
}
