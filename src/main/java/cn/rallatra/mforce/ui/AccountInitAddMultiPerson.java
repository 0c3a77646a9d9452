/*
 * Shows an AccountInitFragment whose arguments are this activity's launch extras;
 * createContentFragment builds it and onCreate displays it through the base class's
 * showContentFragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseStateFragmentActivity;

public class AccountInitAddMultiPerson extends MFBaseStateFragmentActivity{
	
    public static Intent createIntent(Context context) {
        return new Intent(context, AccountInitAddMultiPerson.class);
    }

	@Override
	protected final Fragment createContentFragment() {
		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, which is the case with
		// createIntent, so the fragment then gets null arguments.
		Bundle extra = intent.getExtras();
		AccountInitFragment accountInitFragment = new AccountInitFragment();
		accountInitFragment.setArguments(extra);
		return accountInitFragment;
	}
	
	@Override
    protected final boolean isLoginExempt() {
        return true;
    }
	
	@Override
	protected final boolean needsFinishReceiver() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showContentFragment();
	}
	
}
