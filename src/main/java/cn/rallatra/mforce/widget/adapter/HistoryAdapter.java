/*
 * Adapts the share card list to reply history. Cards are built with HistoryCardHolder, which adds
 * a reply stub, and the count row is turned off. getView binds each item's content after the base
 * class has set up the card. Sender icons stay visible because the constructor passes true for
 * showCount.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.rallatra.mforce.ui.adapter.ItemHolder;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public final class HistoryAdapter extends ShareCardAdapter {
	final HistoryShareCardList historyList;

	public HistoryAdapter(
			HistoryShareCardList list,
			WidgetEnvironment host) {
		super(list,
				host,
				true);
		this.historyList = list;
	}

	@Override
	protected final void bindHolder(ItemHolder holder,
			View view) {
		// The cast holds because both holder factories below return HistoryCardHolder.
		HistoryCardHolder viewHolder = (HistoryCardHolder) holder;
		viewHolder.replyStub = (ViewStub) view
				.findViewById(R.id.widget_card_reply);
		super.bindHolder(viewHolder, view);
	}

	@Override
	protected final boolean showMedia() {
		return true;
	}

	@Override
	protected final boolean showContent() {
		return true;
	}

	@Override
	protected final ItemHolder createHolder() {
		return new HistoryCardHolder();
	}

	@Override
	protected final boolean showCountEnabled() {
		return false;
	}

	@Override
	public final View getView(int position,
			View convertView,
			ViewGroup container) {
		View view = super.getView(position, convertView, container);
		HistoryCardHolder holder = (HistoryCardHolder) view.getTag();
		FootItem item = (FootItem) getItem(position);
		// Runs after super.getView has set the tag and the click listener, so the holder read from
		// the tag is already filled in.
		bindContent(getHost().getContext(), holder, item);
		return view;
	}

	@Override
	protected final ShareCardHolder createShareCardHolder() {
		return new HistoryCardHolder();
	}
}
