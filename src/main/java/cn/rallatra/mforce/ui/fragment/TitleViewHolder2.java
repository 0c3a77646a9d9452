/*
 * Holds a title TextView. The private constructor prevents outside construction.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class TitleViewHolder2 
{
    protected TextView title;
    
    private TitleViewHolder2()
    {}
}
