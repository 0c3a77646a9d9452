/*
 * Opens the message member screen when the card is tapped: it takes the app id, message id and
 * recipient list from the hosting widget environment, builds the intent through MsgMember and
 * starts it through WidgetHelper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

public class ChatMemberCard extends CardMember {

	@Override
	public void onClick(View v) {
		WidgetEnvironment env = getHost();
		Context ctx = env.getContext();
		final String appId = env.getAppId();
		final String msgId = env.getMsgId();
		
		ArrayList<String> recepient = getRecipients(env);
		
		Intent i = MsgMember.createIntentFromWhere2(ctx, appId, msgId, recepient);
		WidgetHelper.startIntentFromWidget(env, i);
	}

}
