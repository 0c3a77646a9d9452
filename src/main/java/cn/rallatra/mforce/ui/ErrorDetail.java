/*
 * Shows the error detail fragment in content_frame; it takes no input, so createFragment and
 * onCreate build the same argument-free fragment.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ErrorDetailFragment;
import cn.soldalix.mforce.R;

/**
 * 错误详情。
 * 
 */
public class ErrorDetail extends MFBaseFragmentActivity {

	/**
	 * 创建Fragment。
	 */
	public static ErrorDetailFragment createFragment() {
		return ErrorDetailFragment.newInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		getIntent();
		Fragment fragment = ErrorDetailFragment.newInstance();
		// The replace runs on every creation, so a recreated activity shows a new instance.
		ft.replace(R.id.content_frame, fragment).commit();
	}
}
