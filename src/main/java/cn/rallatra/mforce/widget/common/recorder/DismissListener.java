/*
 * Dismiss callback for the recorder permission dialog; it keeps a reference to the handler but
 * does nothing on dismiss.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener
{
    final RecorderHandler handler;
    
    DismissListener(RecorderHandler recorderHandler)
    {
        this.handler =recorderHandler;
    }
    
    public final void onDismiss(DialogInterface aler)
    {
    }
}
