/*
 * Shows company information by inflating content_frame and replacing its container with a new
 * CompanyInfoFragment from createFragment; the launch intent carries no extras.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.CompanyInfoFragment;
import cn.soldalix.mforce.R;

public class CompanyInfo extends MFBaseFragmentActivity {
	public static Intent createIntent(Context context) {
        return new Intent(context, CompanyInfo.class);
    }

	public static CompanyInfoFragment createFragment() {
		CompanyInfoFragment fragment = CompanyInfoFragment.newInstance();
        return fragment;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		getIntent();
        CompanyInfoFragment fm = createFragment();

		// The transaction opened before the fragment was built is committed here, with this single
		// replace queued on it.
		transaction.replace(R.id.content_frame, fm).commit();
	}
}
