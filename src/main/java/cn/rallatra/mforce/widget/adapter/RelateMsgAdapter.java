/*
 * List adapter that shows related messages, each as a row with title, content, sender icon and a
 * count badge. createView inflates the row and stores its views in a RelateMsgViewHolder. bindView
 * fills them from an MqttMessage and looks up the sender in the ContactCache of the user passed to
 * the constructor.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

final class RelateMsgAdapter extends ListBaseAdapter {
	/**
	 * The viewing user's id, used to pick the ContactCache; bindView uses a separate per-message
	 * sender id.
	 */
	private String userId;
	public RelateMsgAdapter(Context context, String userId) {
		super(context);
		this.userId = userId;
	}
	@Override
	public final View createView(ViewHolder holder, ViewGroup parent, int position) {
		RelateMsgViewHolder hh = (RelateMsgViewHolder)holder;
		View view = getInflater().inflate(R.layout.relate_msg_normal, parent, false);
		hh.container = view.findViewById(R.id.widget_container);
		// The background is set through a helper that keeps the layout's padding.
		UiUtils.setBackgroundKeepPadding(hh.container, getContext().getResources()
        		.getDrawable(R.drawable.bg_pref_item_single));
		hh.icon = (ContactIcon) view.findViewById(R.id.icon);
		hh.title = (TextView) view.findViewById(R.id.title);
		hh.content = (TextView) view.findViewById(R.id.content);
		hh.notifyNumber = (NotifyNumberView) view.findViewById(R.id.notify_num);
		return view;
	}
	@Override
	public final ViewHolder newHolder() {
		return new RelateMsgViewHolder();
	}
	@Override
	public final void bindView(ViewHolder holder, Object item, int position) {
        RelateMsgViewHolder vh = (RelateMsgViewHolder) holder;
		MqttMessage msg = (MqttMessage)item;
        String title = msg.getTitle();
        // A null title or content becomes empty text, so a reused row never keeps old text.
        vh.title.setText(title != null ? title : "");
        String content = msg.getContent();
        vh.content.setText(content != null ? content : "");
        String userId = msg.getFromUserId();
        ContactCache cache = ContactCache.getInstance(getContext(), this.userId);
        ContactInfo2 contact = cache.getContact(userId);
        // For a known sender, the icon is set by type 1 with the contact's avatar. For an unknown
        // sender, any display in progress for this view is cancelled before the placeholder person
        // icon is set.
        if (contact != null) {
        	vh.icon.setIconByType(1, userId, contact.getAvatar());
        } else {
        	ImageDisplay.cancelDisplay(vh.icon);
        	vh.icon.setImageResource(R.drawable.ic_person);
        }
        // The badge count is always zero for these rows.
        vh.notifyNumber.setCount(0);
	}
}
