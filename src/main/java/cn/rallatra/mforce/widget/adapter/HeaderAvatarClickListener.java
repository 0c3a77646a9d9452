/*
 * Handles taps on a card header's avatar by opening the sender's contact page. The sender id is
 * read from the host's message on each click. The contact screen starts only when the host's
 * openDialog result is resolved and the contact cache returns an entry for the sender.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class HeaderAvatarClickListener implements View.OnClickListener {
	final CardHeaderItem header;

	HeaderAvatarClickListener(CardHeaderItem header) {
		this.header = header;
	}

	@Override
	public final void onClick(View v) {
		WidgetEnvironment env = header.getHost();
		String senderId = env.getAppInfo().getFromUserId();
		
		if (env.openDialog(senderId, 1).isResolved()) {
			Context ctx = env.getContext();
			ContactCache cache = ContactCache.getInstance(ctx, 
					UserInfo.getInstance().getUserId());
			
			cache.preload(new String[] { senderId });
			ContactInfo2 ci = cache.getContact(senderId);
			// A sender with no cached contact makes the tap do nothing.
			if (ci != null) {
				Intent intent = ContactInfo.createIntentWithAvatar(ctx, 
						ci.getType(), senderId, ci.getName(), ci.getAvatar(), true);
				WidgetHelper.startIntentFromWidget(env, intent);
			}
		}
	}
}
