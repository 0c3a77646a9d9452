/*
 * Hosts a balance screen: the static factories build the launching intent, optionally with a
 * balance string, and onCreate turns that same intent into a BalanceFragment placed in the content
 * frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.BalanceFragment;
import cn.soldalix.mforce.R;

public class AccountBalance extends MFBaseFragmentActivity{

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountBalance.class);
    }

    public static Intent createIntentWithBalance(Context context, String balanceAccount) {
        Intent intent = new Intent(context, AccountBalance.class);
        intent.putExtra("extra_balance", balanceAccount);
        return intent;
    }

    /**
     * The whole intent is handed over, so the extra_balance value, when present, reaches the
     * fragment only through BalanceFragment.newInstance.
     */
    public static BalanceFragment createFragment(Intent intent) {
      return BalanceFragment.newInstance(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the replace below targets content_frame, which
		// this layout provides.
		setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
    	BalanceFragment balanceFragment = createFragment(getIntent());
    	
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, balanceFragment)
                .commit();
	}
	
    
}
