/*
 * Serves as the login entry screen. If an account is already signed in, it forwards to
 * AccountInitialization or Index and closes itself. Otherwise it hosts a LoginFragment in
 * content_frame. createAccountIntent carries an account name and password and raises a static
 * flag. handleLoginIntent, called from onCreate and onNewIntent, consumes that flag once and opens
 * ModifyPassword with request code 0. A RESULT_OK for that request clears the password in the
 * fragment.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.LoginFragment;
import cn.soldalix.mforce.R;

import java.util.List;

public class Login extends MFBaseFragmentActivity {

    /**
     * Static, so it is shared by every Login instance. It is raised when createAccountIntent
     * builds the intent, not when that intent arrives, and is cleared by the first
     * handleLoginIntent call that sees it.
     */
    private static boolean pendingLogin = false;

    @Override
    protected final boolean isLoginExempt() {
        return true;
    }

    public static Intent createIntent(Context context) {
        // CLEAR_TOP removes any activities above an existing Login in the task, so the login
        // screen comes back to the top of the stack.
        return new Intent(context, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent createAccountIntent(Context context, String accountName, String password) {
        pendingLogin = true;
        // Adding SINGLE_TOP makes an existing Login on top receive the intent through onNewIntent
        // instead of being recreated.
        return createIntent(context).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("account_name", accountName)
                .putExtra("password", password);
    }

    public static Intent createKickOutIntent(Context context, boolean notify) {
        return createIntent(context).putExtra("notify_kick_out", notify);
    }

    private void handleLoginIntent(Intent data) {
        // The flag is cleared before the extras are checked, so a missing account name still
        // consumes it without opening anything.
        if (pendingLogin) {
            pendingLogin = false;
            String accountName = data.getStringExtra("account_name");
            String password = data.getStringExtra("password");
            // A missing password becomes an empty string and is passed to ModifyPassword as its
            // tokenId extra.
            if (password == null) {
                password = "";
            }

            if (StringUtil.isEmpty(accountName)) {
                return;
            }
            // Request code 0 is the one onActivityResult matches to clear the password field.
            startActivityForResult(ModifyPassword.createIntent(this, accountName, password), 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 0 is handled here; every other result code or request goes to
        // the base class.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 0: {
                        LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (fragment != null && fragment.isAdded()) {
                            fragment.clearPassword();
                        }
                        break;
                    }
                    default: {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A signed-in account skips the login UI: an account needing an update goes to
        // AccountInitialization, otherwise to Index, and this activity finishes.
        if (LoginAccount.hasSignedInAccount(this)) {
            if (UserManager.needsUpdate(this, UserInfo.getInstance().getUserId())) {
                startActivity(AccountInitialization.createIntent(this));
            } else {
                startActivity(Index.makeTopIntent(this));
            }
            finish();
        } else {
            Intent intent = getIntent();
            setContentView(R.layout.content_frame);
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragmentList = fm.getFragments();
            // The fragment list is empty or null on first creation and non-empty after recreation,
            // so the restored LoginFragment is kept instead of being replaced.
            if (fragmentList == null || fragmentList.isEmpty()) {
                // All intent extras, such as notify_kick_out, are handed to the fragment as its
                // arguments.
                fm.beginTransaction().replace(R.id.content_frame, LoginFragment.newInstance(intent.getExtras())).commit();
            }
            handleLoginIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resets the startup flag of a LoginFragment that is already showing before the new intent
        // is processed.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (top instanceof LoginFragment) {
            ((LoginFragment) top).resetStartupFlag();
        }
        handleLoginIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes the screen on return if an account was signed in while it was in the background.
        if (LoginAccount.hasSignedInAccount(this)) {
            finish();
        }
    }
}
