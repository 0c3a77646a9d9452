/*
 * Drives the account setup flow: onCreate decides whether the flow may run and writes the current
 * update type into the intent's init_state extra, and createContentFragment picks the step
 * fragment from that value. Static helpers build launch intents and read the same keys back from a
 * bundle. The overridden finish routes onward, opening either the Index.makeAltIntent screen or a
 * fresh setup screen when a token exists, and clearing stored user info when none does.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.StudentInfoFragment;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.ui.base.MFBaseStateFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AccountInitBuyAppFragment;
import cn.rallatra.mforce.ui.fragment.AccountInitFragment;
import cn.rallatra.mforce.ui.fragment.IconPickerFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationListFragment;
import cn.rallatra.mforce.ui.fragment.PersonalInfoFragment2;

public class AccountInitialization extends MFBaseStateFragmentActivity {
	
    public static Intent createIntent(Context context) {
        // With CLEAR_TOP and SINGLE_TOP an existing instance in the task is reused instead of
        // another being stacked; finish uses this intent to restart the flow.
        return new Intent(context, AccountInitialization.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    
    public static Intent createIntentWithAccount(Context context, String accountName, String telephone
    		, String userId, String companyId, String userToken, String orgId, String updateType) {
        // The telephone argument is stored under the password key, and getPassword reads it back
        // from there.
        return new Intent(context, AccountInitialization.class).putExtra("account_name", accountName)
        		.putExtra("password", telephone).putExtra("user_id", userId)
        		.putExtra("company_id", companyId).putExtra("user_token", userToken)
        		.putExtra("org_id", orgId).putExtra("init_state", updateType);
    }
    
    /**
     * Each getter returns null for a null bundle or a missing key.
     */
    public static String getUserId(Bundle extra) {
    	return extra != null ? extra.getString("user_id") : null;
    }
    
    public static String getUserToken(Bundle extra) {
    	return extra != null ? extra.getString("user_token") : null;
    }
    
    public static String getOrgId(Bundle extra) {
    	return extra != null ? extra.getString("org_id") : null;
    }
    
    public static String getCompanyId(Bundle extra) {
    	return extra != null ? extra.getString("company_id") : null;
    }
    
    public static String getAccountName(Bundle extra) {
    	return extra != null ? extra.getString("account_name") : null;
    }
    
    public static String getPassword(Bundle extra) {
    	return extra != null ? extra.getString("password") : null;
    }
	
	@Override
	protected final Fragment createContentFragment() {
        final Intent intent = getIntent();
        String updateType = intent.getStringExtra("init_state");
        Fragment fragment;
        // Unknown or absent init_state values, null included, fall through to
        // PersonalInfoFragment2; for example "2" yields AccountInitBuyAppFragment.
        if ("3".equals(updateType)) { 
        	fragment = OrganizationListFragment.newInstance(intent.getExtras());
        } else if ("2".equals(updateType)) {
        	fragment = AccountInitBuyAppFragment.newInstance(intent.getExtras());
        } else if ("update_mine".equals(updateType)) {
        	UserInfo.getInstance().getUserId();
        	int userRole = UserManager.getUserRole();
        	// Within update_mine, only role 13 gets IconPickerFragment; any other role gets the
        	// fragment from AccountInitFragment.onSubmitFailed().
        	if(13 == userRole) {
        		fragment = IconPickerFragment.clearAvatarSelection();
        	} else {
        		fragment = AccountInitFragment.onSubmitFailed();
        	}
        } else if ("update_my_child".equals(updateType)) {
        	fragment = StudentInfoFragment.newInstance();
        } else {
            fragment = PersonalInfoFragment2.newInstance(intent.getExtras());
        }
        return fragment;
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
		Intent intent = getIntent();
		UserInfo userInfo = UserInfo.getInstance();
		// The flow runs only with a user_id extra or a session token; with neither there is
		// nothing to initialize.
		if (!intent.hasExtra("user_id") && null == userInfo.getToken()) {
			finish();
		} else {
			// With a token, the stored update type overrides any init_state the caller supplied,
			// and an invalid type ends the activity before a fragment is shown; with only a
			// user_id extra, the caller's init_state is used as is.
			if (null != userInfo.getToken()) {
				String updateType = UserManager.getUpdateType(this, UserInfo.getInstance().getUserId());
				if(!UserManager.isValidUpdateType(updateType)){
					finish();
					return;
				}
				intent.putExtra("init_state", updateType);
			}
			showContentFragment();
		}
	}

	@Override
	public void finish() {
		// Runs on every finish, including the early exits in onCreate: with a token and user id it
		// launches the next screen, sending a user who still needs updating back into this flow,
		// and with no token it clears stored user info.
		super.finish();
		if (null != UserInfo.getInstance().getToken()) {
			String userId = UserInfo.getInstance().getUserId();
			if (null != userId) {
				if (!UserManager.needsUpdate(this, userId)) {
					Intent intent = Index.makeAltIntent(AccountInitialization.this);
					startActivity(intent);
				} else {
					Intent intent = AccountInitialization.createIntent(AccountInitialization.this);
					startActivity(intent);
				}
			}
		} else {
			UserManager.clearUserInfo();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back navigation is disabled during account initialization.
	}
    

}
