/*
 * ProgressBar that shows a recorder volume level as a stepped progress value.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RecorderProgressBar extends ProgressBar
{
    public RecorderProgressBar(Context context)
    {
        super(context);
    }
    
    public RecorderProgressBar(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }
    
    public RecorderProgressBar(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes, style);
    }
    
    /**
     * Levels 0 and 1 both show 1, so silence still shows one step, and 2 to 6 show themselves. Any
     * other value, including 7 to 9 and negatives, shows 8, so AmplitudeTask's top level of 9 also
     * gives 8.
     */
    public final void setVolumeLevel(int volume)
    {
        if (volume == 0)
        {
            super.setProgress(1);
        }
        else if (volume == 1)
        {
            super.setProgress(1);
        }
        else if (volume == 2)
        {
            super.setProgress(2);
        }
        else if (volume == 3)
        {
            super.setProgress(3);
        }
        else if (volume == 4)
        {
            super.setProgress(4);
        }
        else if (volume == 5)
        {
            super.setProgress(5);
        }
        else if (volume == 6)
        {
            super.setProgress(6);
        }
        else
        {
            super.setProgress(8);
        }
    }
}
