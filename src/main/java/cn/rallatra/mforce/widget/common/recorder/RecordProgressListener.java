/*
 * Callback receiving elapsed milliseconds, whole seconds left, and a status code.
 */
package cn.rallatra.mforce.widget.common.recorder;

public abstract interface RecordProgressListener
{
    public abstract void onProgress(long duration, int secondsRemains, int status);
}
