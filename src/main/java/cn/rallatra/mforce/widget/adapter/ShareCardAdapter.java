/*
 * Binds share cards. On top of the base card binding, it inflates a count row per card showing the
 * comment and reply counts and whether the current user has praised the item, and it attaches
 * click listeners. Subclasses turn the count row off through showCountEnabled and choose the
 * holder type through createShareCardHolder, which createHolder delegates to.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.ui.adapter.CardListAdapter;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.adapter.ItemHolder;
import cn.rallatra.mforce.widget.base.card.CountView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * showCount is true only for the list not filtered by sender. When it is false, each card's header
 * view (the sender's icon, the same on every card of that list) is hidden.
 */
public class ShareCardAdapter extends CardListAdapter {

	final ShareCardList owner;

	private boolean showCount;

	public ShareCardAdapter(ShareCardList list,
			WidgetEnvironment host, boolean showCount) {
		// list.dataLoader is read once here, so the list must have created its data source
		// (dismissProgress does this) before it builds the adapter.
		super(host, list.dataLoader);
		owner = list;
		this.showCount = showCount;
	}

	@Override
	protected void bindHolder(ItemHolder holder, View view) {
		super.bindHolder(holder, view);
		ShareCardHolder viewHolder = (ShareCardHolder) holder;
		// The stub is looked up only when counts are enabled; otherwise countStub stays null and
		// getView skips the count row.
		if(showCountEnabled()) {
			viewHolder.countStub = (ViewStub) view
					.findViewById(R.id.widget_card_count);
		}
		if(!showCount) {
			viewHolder.icon.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean showMedia() {
		return true;
	}

	@Override
	protected boolean showContent() {
		return true;
	}

	@Override
	protected ItemHolder createHolder() {
		return createShareCardHolder();
	}

	protected boolean showCountEnabled() {
		return true;
	}

	@Override
	public View getView(int position,
			View convertView,
			ViewGroup container) {
		View view = super.getView(position, convertView, container);
		FootItem item = (FootItem) getItem(position);
		if(item != null) {
			ShareCardHolder viewHolder = (ShareCardHolder) view.getTag();
			if(showCountEnabled()) {
				WidgetEnvironment host = getHost();
				Context context = host.getContext();
				if(item != null) {
					if(viewHolder.countStub != null) {
						// The stub is inflated once per holder. Recycled views reuse the stored
						// CountView, and the stub is simply made visible again.
						if(viewHolder.countView == null) {
							viewHolder.countView = (CountView) viewHolder.countStub
									.inflate();
						}
						viewHolder.countStub.setVisibility(View.VISIBLE);
						String userId = UserInfo.getInstance().getUserId();
						// True when a praise member record exists for this item's group key and
						// the current user.
						boolean hasParised = MsgMember2.hasMember(context,
								host.getAppId(), item.getGroupKey(), userId,
								"praise", userId);
						// Negative counts are shown as zero; for example, a stored -1 becomes 0 in
						// the formatted string.
						int commentCount = item.getCommentCount();
						if(commentCount <= 0) {
							commentCount = 0;
						}
						int replyCount = item.getReplyCount();
						if(replyCount <= 0) {
							replyCount = 0;
						}
						viewHolder.countView.bind(context.getString(
								R.string.widget_reply_count, commentCount),
								hasParised,
								context.getString(R.string.widget_praise_count,
										replyCount));
					}
				} else if(viewHolder.countStub != null) {
					viewHolder.countStub.setVisibility(View.GONE);
				}
			}
			// Click listeners are bound only for real items; a null item leaves the view as the
			// base class built it.
			bindClickListener(getHost(), viewHolder, item);
		}
		return view;
	}

	protected ShareCardHolder createShareCardHolder() {
		return new ShareCardHolder();
	}
}
