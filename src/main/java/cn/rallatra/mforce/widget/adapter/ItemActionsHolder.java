/*
 * Caches the options bar, reply list and liked-person grid of one praise section; initTag fills
 * them once and bindOptions rebinds them per item.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.MFOptionsBar;
import cn.rallatra.mforce.ui.view.ReplyListView;

public class ItemActionsHolder{
    public ItemActionsHolder(EventListAdapter _owner) {
        owner = _owner;
    }
    
    public LikedPersonGrid likedGrid;
    public MFOptionsBar optionsBar;
    public ReplyListView replyList;
    final EventListAdapter owner;
}
