/*
 * Hosts ResetPasswordFragment, passing whether the flow began from login and an optional account
 * name.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ResetPasswordFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class ResetPassword extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context, boolean fromLogin) {
        return new Intent(context, ResetPassword.class).putExtra("from_login", fromLogin);
    }

    public static Intent newIntentWithAccount(Context context, String accountName) {
        // Always sets from_login to true, so isLoginExempt returns true for this intent.
        return newIntent(context, true).putExtra("account_name", accountName);
    }

    public static ResetPasswordFragment createFragment(Intent intent) {
        boolean fromLogin = intent.getBooleanExtra("from_login", false);
        String accountName = intent.getStringExtra("account_name");
        return ResetPasswordFragment.newInstance(fromLogin, accountName);
    }

    @Override
    protected final boolean isLoginExempt() {
        // Returns true only when from_login is true; newIntent(context, false) or a missing extra
        // makes it return false.
        Intent intent = getIntent();
        return intent.getBooleanExtra("from_login", false);
    }

    @Override
    public void onBackPressed() {
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        ResetPasswordFragment fragment = ResetPassword.createFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .commit();
    }
}
