/*
 * Identity selection screen with two modes, chosen by whether the intent has an identities extra.
 * With it, the CompanyUser list travels as a JSON string along with the account name, password and
 * token, and the screen is exempt from login. Without it, the fragment gets only its register and
 * back options. The backPressed and finishHandled fields link onBackPressed to finish, so leaving
 * by back in the second mode with no stored token opens Login and broadcasts a finish.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.SelectIdentityListFragment;
import cn.soldalix.mforce.R;

import java.util.List;

public class SelectIdentityList extends MFBaseFragmentActivity {
    /**
     * Set by onBackPressed and read in finish.
     */
    private boolean backPressed;
    /**
     * Makes the Login redirect in finish run at most once, even if finish is called again.
     */
    private boolean finishHandled;
    
    public static Intent buildBaseIntent(Context context) {
        return new Intent(context, SelectIdentityList.class);
    }
    
    public static Intent buildIdentitiesIntent(Context context, List<CompanyUser> identities,
            String accountName, String password, String token) {
        Intent intent = new Intent(context, SelectIdentityList.class);
        // The list is serialized with identitiesToJson here and parsed with parseIdentities in
        // onCreate, so the two helpers must agree on the format.
        intent.putExtra("identities", SelectIdentityListFragment.identitiesToJson(identities));
        intent.putExtra("account_name", accountName);
        intent.putExtra("password", password);
        intent.putExtra("user_token", token);
        return intent;
    }
    
    public static Intent withShowBack(Intent intent) {
        return intent.putExtra("show_back", true);
    }
    
    @Override
    protected final boolean isLoginExempt() {
        // True only in the mode that carries identities, which reuses the same hasExtra test as
        // finish and onCreate.
        return getIntent().hasExtra("identities");
    }

    @Override
    public void finish() {
        // The redirect check runs after the activity has already been asked to finish.
        super.finish();
        if (!finishHandled) {
            finishHandled = true;
            // The redirect needs all three conditions: a back press, no identities extra, and no
            // token in UserInfo.
            if (backPressed && !getIntent().hasExtra("identities") && UserInfo.getInstance().getToken() == null) {
                final Intent intent = Login.createIntent(this);
                startActivity(intent);
                MFBaseActivity.sendFinishBroadcast(this);
            }
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // Set before super.onBackPressed because that call can end in finish, which reads the
        // flag.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // After recreation the fragment manager has restored the earlier fragment.
        if (savedInstanceState != null) return;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Intent intent = getIntent();
        // register_enabled defaults to true and show_back to false when they are absent.
        final boolean registerEnabled = intent.getBooleanExtra("register_enabled", true);
        final boolean showBack = intent.getBooleanExtra("show_back", false);
        final Fragment fragment;
        if (intent.hasExtra("identities")) {
            final String accountName = intent.getStringExtra("account_name");
            final String password = intent.getStringExtra("password");
            final String token = intent.getStringExtra("user_token");
            fragment = SelectIdentityListFragment.newInstance(registerEnabled, showBack,
                    SelectIdentityListFragment.parseIdentities(intent.getStringExtra("identities")),
                    accountName, password, token);
        } else {
            fragment = SelectIdentityListFragment.newInstance(registerEnabled, showBack);
        }
        transaction.add(R.id.content_frame, fragment).commit();
    }
}
