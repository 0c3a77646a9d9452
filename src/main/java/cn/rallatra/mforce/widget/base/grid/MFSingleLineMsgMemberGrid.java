/*
 * Adds nothing to MFSingleLineContactGrid: its three constructors only pass their arguments up,
 * giving a second class name for the same single-line grid behaviour.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;

public class MFSingleLineMsgMemberGrid extends MFSingleLineContactGrid
{
    public MFSingleLineMsgMemberGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public MFSingleLineMsgMemberGrid(Context context)
    {
        super(context);
    }

    public MFSingleLineMsgMemberGrid(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
