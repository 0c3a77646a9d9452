/*
 * Forwards upload progress to a SendMessageListener, but only after the finished amount has grown
 * by at least a twentieth of the file size since the last report.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.data.ProgressListener;

final class ThrottledProgressListener implements ProgressListener
{
    private String msgId;
    private String toId;
    private long fileTimestamp;
    private long totalSize;
    private SendMessageListener sendMessageListener;
    private long progressInterval;
    private long lastProgress = 0;

    public ThrottledProgressListener(String msgId, String toId, long fileTimestamp, long fileSize,
                                     SendMessageListener sendMessageListener)
    {
        this.msgId = msgId;
        this.toId = toId;
        this.fileTimestamp = fileTimestamp;

        // The total passed on is twice the size, so with size 1000 every report carries 2000 as
        // its total.
        this.totalSize = 2L * fileSize;
        this.sendMessageListener = sendMessageListener;
        // Size 1000 gives an interval of 50. Any size below 20 gives 0, so then every callback is
        // forwarded.
        this.progressInterval = fileSize / 20L;
    }

    @Override
    public final void onProgress(long finish, int state, long fileSize)
    {
        if (progressInterval <= finish - lastProgress)
        {
            sendMessageListener.onProgress(msgId, toId, fileTimestamp, finish, totalSize);
            lastProgress = finish;
        }
    }
}
