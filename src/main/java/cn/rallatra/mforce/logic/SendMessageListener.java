package cn.rallatra.mforce.logic;

/**
 * Receives upload progress for one message: two ids, a timestamp, the amount finished and the
 * total.
 */
public interface SendMessageListener
{
    void onProgress(String msgId, String toId, long timestamp, long finish, long total);
}
