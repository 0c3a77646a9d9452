/*
 * Callback that receives a kept recording's file path and its duration.
 */
package cn.rallatra.mforce.widget.common.recorder;

public abstract interface RecordMessageListener
{
    public abstract void onRecordMessage(String message, int duration);
}
