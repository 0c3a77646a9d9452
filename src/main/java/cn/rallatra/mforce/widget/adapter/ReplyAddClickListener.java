/*
 * Click handler for the add footer of ReplyListFragment. It builds an EditReplyOption add intent
 * from the fragment's addTitle, addTip and replyKey plus the host app id, and starts it with code
 * 3049, which the fragment answers by reloading its list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.ui.EditReplyOption;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class ReplyAddClickListener implements View.OnClickListener {
	
	final ReplyListFragment replyFragment;
	
	ReplyAddClickListener(ReplyListFragment fragment) {
		replyFragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		WidgetEnvironment env = replyFragment.getHost();
		Intent addIntent = EditReplyOption.createIntent(env.getContext(),
		replyFragment.addTitle,
		replyFragment.addTip,
		env.getAppId(),
		replyFragment.replyKey);
		
		WidgetHelper.startIntentForResult(env, addIntent, 3049);
	}
}
