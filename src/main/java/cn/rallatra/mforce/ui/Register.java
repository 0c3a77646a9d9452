/*
 * Hosts the two registration steps. newIntent (type 0) opens SetAccountNameFragment, and
 * newRegisterIntent (type 1) carries the account name, password, name, avatar and token into
 * RegisterInfoFragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.RegisterInfoFragment;
import cn.rallatra.mforce.ui.fragment.SetAccountNameFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class Register extends MFBaseFragmentActivity {
	public static Intent newIntent(Context context) {
		return new Intent(context, Register.class).putExtra("type", 0);
	}

	public static Intent newRegisterIntent(Context context, String accountName, String password, String name, String photoName, String token) {
		return new Intent(context, Register.class).putExtra("type", 1).putExtra("account_name", accountName).putExtra("password", password).putExtra("name", name).putExtra("avatar", photoName).putExtra("user_token", token);
	}

	@Override
	protected final boolean isLoginExempt() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the content fragment first.
		if (!UiUtils.isContentBackHandled(this)) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);

		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		Fragment fragment = null;
		// Any type other than 1, including a missing extra, opens SetAccountNameFragment.
		if (type == 1) {
			fragment = RegisterInfoFragment.newInstance(intent.getStringExtra("account_name"), intent.getStringExtra("password"), intent.getStringExtra("name"), intent.getStringExtra("avatar"), intent.getStringExtra("user_token"));
		} else {
			fragment = SetAccountNameFragment.newInstance();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
