/*
 * Callback that RecorderView fires on each reset and at the start of each press.
 */
package cn.rallatra.mforce.widget.common.recorder;

public abstract interface RecordStateListener
{
    public abstract void onReset();
}
