/*
 * Shows the business management screen by inflating the shared content_frame layout and replacing
 * its container with a new BusinessManageFragment; the intent carries no extras.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.BusinessManageFragment;
import cn.soldalix.mforce.R;

public class BusinessManage extends MFBaseFragmentActivity {
	public static Intent createIntent(Context context) {
        return new Intent(context, BusinessManage.class);
    }

	/**
	 * Builds the same kind of fragment that onCreate shows, returned as a plain Fragment.
	 */
	public static Fragment createFragment() {
		BusinessManageFragment fragment = BusinessManageFragment.newInstance();
        return fragment;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		getIntent();
        BusinessManageFragment fm = BusinessManageFragment.newInstance();
		// replace runs on every create, including recreation after a configuration change, so the
		// container always ends up with a new fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fm).commit();
	}
}
