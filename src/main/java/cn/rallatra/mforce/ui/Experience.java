/*
 * Hosts the service choice fragment for a first or repeated trial and reports itself as
 * login-exempt to the base activity. For a repeat, createIntent sets re_experience and the user id
 * to clear, and onCreate copies these into the fragment's arguments.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ChooseServiceFragment;
import cn.soldalix.mforce.R;

/**
 * 体验页面。<br/>
 * 
 */
public class Experience extends MFBaseFragmentActivity {

	/**
	 * 创建重新体验的Intent，并携带需要清除的用户id。
	 */
	public static Intent createIntent(Context context, String userId) {
		return new Intent(context, Experience.class).putExtra("re_experience",
				true).putExtra("clear_user_id", userId);
	}

	@Override
	protected final boolean isLoginExempt() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Intent intent = getIntent();
		ChooseServiceFragment fragment = ChooseServiceFragment.registerBindReceiver();
		if (intent.getBooleanExtra("re_experience", false)) {
			Bundle data = fragment.getArguments();
			// The fragment may come back without arguments, so a Bundle is made and attached
			// first. The later puts then land in the fragment's own arguments.
			if (data == null) {
				data = new Bundle();
				fragment.setArguments(data);
			}
			data.putBoolean("dont_request_if_cached", true);
			data.putString("clear_user_id", intent.getStringExtra("clear_user_id"));
		}
		ft.replace(R.id.content_frame, fragment).commit();
	}
}
