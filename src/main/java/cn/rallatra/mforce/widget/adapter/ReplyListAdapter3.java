/*
 * Adapts ShareCardAdapter for the reply list. Items use the reply item layout and hide media,
 * counts and content, and getView also loads each item's location image.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.adapter.ItemHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public final class ReplyListAdapter3 extends ShareCardAdapter {

    final AppMsgReplyList owner7;

    public ReplyListAdapter3(AppMsgReplyList fragment, WidgetEnvironment context) {
        super(fragment, context, true);
        owner7 = fragment;
    }

    @Override
    protected final boolean showMedia() {
        return false;
    }

    @Override
    protected final boolean showCountEnabled() {
        return false;
    }

    @Override
    protected final int getItemLayout() {
        return R.layout.app_msg_reply_list_item_normal;
    }

    @Override
    protected final boolean showContent() {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView ,parent);
        ItemHolder holder = (ItemHolder) v.getTag();
        // Only rows whose holder has a location view load the image, using the location of the
        // FootItem at this position.
        if (holder != null && holder.locationView != null) {
            FootItem item = (FootItem) getItem(position);
            NetworkUtils2.loadImage(getHost().getContext(), holder.locationView, item.getLocation());
        }
        return v;
    }
}
