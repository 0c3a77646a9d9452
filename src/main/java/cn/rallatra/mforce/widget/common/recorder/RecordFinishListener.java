/*
 * Callback receiving the finished recording's file path and its duration in milliseconds.
 */
package cn.rallatra.mforce.widget.common.recorder;

public abstract interface RecordFinishListener
{
    public abstract void onRecordFinished(String fileName, int duration);
}
