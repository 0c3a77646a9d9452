/*
 * Fills an ActivityViewHolder from one item through a ReplyItemAdapter: the title, the reply-by
 * line, the content and the unread badge. Each part is written only when its view exists in the
 * holder. An empty value is written as an empty string, so a reused view keeps no stale text.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.view.ActivityViewHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

public class ItemViewBinder extends ListWidgetBase {

	@SuppressWarnings("rawtypes")
	public static <T> void bind(Context context,
			ActivityViewHolder holder, ReplyItemAdapter<T> adapter, T item) {
		// The status is read once here and drives both the title text and the badge adjustment
		// below.
		int itemStatus = adapter.getItemStatus(item);
		if (holder.title != null) {
			// -12 / -13: being committed, -14: commit failed
			if (itemStatus == -12 || itemStatus == -13) {
				holder.title.setText(R.string.widget_committing);
			} else if (itemStatus == -14) {
				holder.title
						.setText(R.string.widget_commit_failed);
			} else {
				String itemTitle = adapter.getStatusText(item);
				if (itemTitle != null) {
					holder.title.setText(itemTitle);
				} else {
					holder.title.setText("");
				}
			}
		}
		if (holder.activityText != null) {
			String replyBy = adapter.getReplyBy(item);
			if (!StringUtil.isEmpty(replyBy)) {
				holder.activityText.setVisibility(View.VISIBLE);
				// A non-empty server name switches to the string resource that names the server as
				// well as the replier.
				String serverName = adapter.getServerName();
				if (StringUtil.isEmpty(serverName)) {
					holder.activityText.setText(context.getString(
							R.string.widget_reply_by, replyBy));
				} else {
					holder.activityText.setText(context.getString(
							R.string.widget_reply_by_server, replyBy,
							serverName));
				}
			} else {
				holder.activityText.setText("");
			}
		}
		if (holder.content != null) {
			String subtitle;
			String content = adapter.getContent(item);
			// With paging on, content wins and the subtitle is the fallback, both formatted. With
			// paging off, raw content is shown.
			if (adapter.isPagingEnabled()) {
				if (!StringUtil.isEmpty(content)) {
					holder.content.setText(NetworkUtils2.formatContent(context, content));
				} else {
					subtitle = adapter.getSubtitle(item);
					if (!StringUtil.isEmpty(subtitle)) {
						holder.content.setText(NetworkUtils2.formatSubtitle(context, subtitle));
					} else {
						holder.content.setText("");
					}
				}
			} else {
				holder.content.setText(content != null ? content : "");
			}
		}
		if (holder.notifyNumber != null) {
			int replyCount = adapter.getReplyCount(item);
			// -10: the item itself is still unread
			if (-10 == itemStatus) {
				replyCount++;
			}
			if (replyCount > 0) {
				// Level 1 turns any positive count into -1. Level 2 shows 1 for an unread item and
				// -1 otherwise. Other levels keep the count. Example: status -10 with 2 replies at
				// level 0 shows 3.
				int lever = adapter.getLevel(item);
				if (1 == lever) {
					replyCount = -1;
				} else if (2 == lever) {
					if (-10 == itemStatus) {
						replyCount = 1;
					} else {
						replyCount = -1;
					}
				}
			}
			holder.notifyNumber.setCount(replyCount);
		}
	}
}
