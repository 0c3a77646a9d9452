/*
 * Message row holder that extends the base holder with the extra title, activity label and
 * container views that MessageListAdapter2 looks up.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.MessageViewHolder;

public final class MessageViewHolder3 extends MessageViewHolder {
	public TextView		extTitleView;
	public TextView		activityView;
	public View			container;
}
