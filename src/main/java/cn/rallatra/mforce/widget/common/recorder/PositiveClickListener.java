package cn.rallatra.mforce.widget.common.recorder;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener
{
    final RecorderHandler handler;

    PositiveClickListener(RecorderHandler paramRecorderHandler)
    {
        this.handler = paramRecorderHandler;
    }

    /**
     * Does nothing; the dialog still closes on the button press.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
