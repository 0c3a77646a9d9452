/*
 * Holder for one reply row. It adds to MessageHolder the content layout, card stub and media card,
 * which ReplyCursorAdapter fills in bindItemView and uses in bindView.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;

public final class ReplyViewHolder2 extends MessageHolder {
    final ReplyCursorAdapter adapter;
    RelativeLayout contentLayout;
    ViewStub cardStub;
    /**
     * Null until the card stub has been inflated.
     */
    CardMultiMediaView cardMedia;

    public ReplyViewHolder2(ReplyCursorAdapter replyListAdapter) {
        super();

        adapter = replyListAdapter;
    }

}
