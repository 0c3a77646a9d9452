/*
 * Shows the header of a card: the sender's avatar and name and the message's creation time.
 * loadView inflates the layout once and keeps the three child views in fields. deactivate later
 * fills those views from the host's message, looking the sender up in the current user's contact
 * cache. Taps on the avatar go to HeaderAvatarClickListener.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class CardHeaderItem extends Widget {

	/**
	 * Set on the first deactivate, so the contact lookup and binding happen once per instance and
	 * later calls do nothing.
	 */
	protected boolean loaded;
	
	private CircleImageView avatarView;
	private TextView nameView;
	private TextView timeView;

	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		if (oldView == null) {
			v = inflater.inflate(R.layout.card_header_show, 
					systemParent, false);
			
			avatarView = (CircleImageView) v.findViewById(R.id.widget_icon);
			nameView = (TextView) v.findViewById(R.id.name);
			timeView = (TextView) v.findViewById(R.id.widget_time);
			
			// The listener reads the sender from the host on each click, so it only needs this
			// widget.
			avatarView.setOnClickListener(new HeaderAvatarClickListener(this));
		} else {
			v = oldView;
		}
		
        return v;
	}

	@Override
	protected final void deactivate() {
		if (!loaded) {
			loaded = true;
			
			WidgetEnvironment env = getHost();
			Context ctx = env.getContext();
			
			MqttMessage appInfo = env.getAppInfo();
			String senderId = appInfo.getFromUserId();
			
			ContactCache cache = ContactCache.getInstance(ctx, 
					UserInfo.getInstance().getUserId());
			
			// The sender is preloaded before getContact is called. When no contact comes back, the
			// name is blanked and the default person image is shown.
			cache.preload(new String[] { senderId });
			ContactInfo2 ci = cache.getContact(senderId);
			if (ci != null) {
				String name = ci.getName();
				if (name == null) {
					name = "";
				}
				nameView.setText(name);
				ImageDisplay.displayPerson(avatarView, ci.getAvatar(), 1);
			} else {
				nameView.setText("");
				UiUtils.setDefaultPersonImage(avatarView);
			}
	
			String createTime = appInfo.getCreateTime();
			boolean isEmpty = StringUtil.isEmpty(createTime);
			if (!isEmpty) {
				// The stored time is parsed as GMT and formatted as a relative date-time. An empty
				// value clears the time text instead.
				Date d = TimeFormatUtil.parseGmtTime(createTime);
				String value = TimeFormatUtil.formatRelativeDateTime(ctx, 
						d.getTime());
				timeView.setText(value);
			} else {
				timeView.setText("");
			}
		}
	}
}
