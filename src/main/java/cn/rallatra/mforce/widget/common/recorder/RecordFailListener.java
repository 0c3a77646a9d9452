/*
 * Callback that AudioRecorder.stop invokes when a recording could not be made.
 */
package cn.rallatra.mforce.widget.common.recorder;

public abstract interface RecordFailListener
{
    public abstract void onRecordFailed();
}
