/*
 * Specializes the reply-list adapter for a ReplyListFragment3 owner. transformText strips labels
 * through the label helper, and showText hands display to NetworkUtils2. The trailing true
 * argument goes to the parent constructor unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ReplyLabelHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public final class ReplyListCursorAdapter extends ReplyListAdapter2 {

	final ReplyListFragment3 owner;

	public ReplyListCursorAdapter(ReplyListFragment3 owner, Context context,
			Cursor c, ReplyItemAdapter previewProvider,
			WidgetEnvironment environment, ChatItemClickListener innerListener,
			boolean isMsgView, boolean showPlaceholderRow) {
		super(
				owner,
				context,
				c,
				previewProvider,
				environment,
				innerListener,
				isMsgView,
				showPlaceholderRow, true);
		// Keeps a package-visible reference back to the owning fragment.
		this.owner = owner;
	}

	@Override
	protected final String transformText(String text) {
		return ReplyLabelHelper.getInstance(mContext).removeLabels(text);
	}

	@Override
	protected final void showText(Context context, TextView tv, String text) {
		NetworkUtils2.showText(context, tv,
				text);
	}

}
