/*
 * Hosts the activity participant list in content_frame and passes the launching Intent, with its
 * app_id and msg_id extras, straight to MsgMemberFragment.newInstance.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MsgMemberFragment;
import cn.soldalix.mforce.R;

/**
 * 活动参与者Activity。
 * 
 */
public class EventMsgMember extends MFBaseFragmentActivity {

	/**
	 * 创建Intent。
	 */
	public static Intent createIntent(Context context, String appId, String msgId) {
		Intent intent = new Intent(context, EventMsgMember.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("msg_id", msgId);
		return intent;
	}

	/**
	 * 创建对应的Fragment。
	 */
	public static Fragment createFragment(Intent intent) {
		return MsgMemberFragment.newInstance(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// Built from getIntent() here instead of through createFragment, with the same result. The
		// replace runs on every creation, recreation included.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.content_frame, MsgMemberFragment.newInstance(getIntent()))
			.commit();
	}
}
