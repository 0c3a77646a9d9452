/*
 * Caches the liked-person grid, the reply list and the options bar together with the FootAdapter
 * that owns them. It has no behaviour of its own.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.MFOptionsBar;
import cn.rallatra.mforce.ui.view.ReplyListView;

final class FooterHolder {
    LikedPersonGrid likedGrid;
    ReplyListView replyList;
    MFOptionsBar optionsBar;
    final FootAdapter owner;

    FooterHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
