/*
 * Click callback for the permission dialog's confirm button; the click does nothing beyond the
 * dialog's own dismissal.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener
{
    final RecorderHandler handler;

    PositiveClickListener(RecorderHandler recorderHandler)
    {
        this.handler = recorderHandler;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
