/*
 * Splash screen that shows the logo, using a company logo when one is stored for the persisted
 * user, then routes to the next screen. A missing device identifier halts startup with an alert
 * that cannot be cancelled. Otherwise an init runnable is posted at once, and a signed-in user
 * with an id also gets a WelcomeInitTask. A cleanup runnable 1.5 s later starts the routing.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class Welcome extends Activity {

	private ImageView logoView;

	/**
	 * Retries already made by startNextScreen; kept on the instance so the count survives the
	 * delayed calls.
	 */
	int retryCount;

	// Retries until the stored version catches up with the installed one, then opens the next screen.
	static void startNextScreen(Welcome welcome) {
		// With stored version 10 and installed 12, each check reschedules itself until retryCount
		// reaches 5, so routing starts at most 9 s after onCreate. A NameNotFoundException leaves
		// versionCode at 0, which skips the wait unless the stored code is negative.
		int storedVersion = AppPreferences.getCurrentVersionCode(welcome);
		int versionCode = 0;
		try {
			versionCode = welcome.getPackageManager().getPackageInfo(welcome.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (storedVersion < versionCode && welcome.retryCount < 5) {
			welcome.retryCount++;
			new Handler().postDelayed(new WelcomeDelayRunnable(welcome), 1500L);
		} else {
			// Signed-in users go to account initialization when UserManager still requires it,
			// otherwise to the home screen.
			if (LoginAccount.hasSignedInAccount(welcome)) {
				if (UserManager.needsAccountInit(welcome, UserInfo.getInstance().getUserId())) {
					welcome.startActivity(AccountInitialization.createIntent(welcome));
				} else {
					welcome.startActivity(IndexV2.createHomeIntent(welcome));
				}
			} else if (!StringUtil.isEmpty("") && !LoginAccount.hasLoginHistory(welcome)) {
				welcome.startActivity(MsgList.createVisitorIntent(welcome, "", welcome.getString(R.string.app_name), true));
			} else {
				welcome.startActivity(Login.createIntent(welcome));
			}
			StringUtil.isEmpty("");
			// Finishing after routing keeps the splash screen off the back stack.
			welcome.finish();
		}
	}

	// Run by WelcomeCleanupRunnable after the first delay and by WelcomeDelayRunnable on each retry.
	void proceed() {
		startNextScreen(this);
	}

	@Override
	public void onBackPressed() {
        // Disable back key.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setImageResource(R.drawable.ic_welcome_soldalix);
        int size;
        String companyId = "";
        if (StringUtil.isEmpty(companyId)) {
            size = UiUtils.getWelcomeLogoSize(this);
            logoView.setMaxWidth(size);
        }

        // The company id is looked up only for a persisted user id; otherwise it is null and the
        // default logo stays.
        String userId = LoginAccount.getPersistentUserId(this);
        if (!StringUtil.isEmpty(userId)) {
            companyId = ContactRecord.queryCompanyId(this, userId);
        } else {
            companyId = null;
        }

        if (!StringUtil.isEmpty(companyId)) {
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            String name;
            // Picks the logo variant by screen density: 480 dpi gives o_logo_250, exactly 320
            // gives o_logo_150, and 240 or 360 give o_logo_100.
            if (400 <= densityDpi) {
                name = "o_logo_250";
            } else if (320 == densityDpi) {
                name = "o_logo_150";
            } else {
                name = "o_logo_100";
            }

            String url = ContactProperty.getValue(this, companyId, name, userId);
            // Without a stored URL for that variant, the default logo is kept.
            if (!StringUtil.isEmpty(url)) {
                ImageDisplay.displayWelcome(logoView, url);
            }
        }

        final String clientId = UserManager.getDeviceIdentifier(this);
        AppLogger.logVerbose(Welcome.class.getSimpleName(), String.format("ClientId: %s", clientId));
        if (StringUtil.isEmpty(clientId)) {
            AlertDialog alert = UiUtils.createAlertDialogBuilder((Context) this)
                    .setTitle(R.string.tip)
                    .setMessage(getString(R.string.client_id_not_found))
                    .setPositiveButton(R.string.ok, new WelcomeFinishListener(this))
                    .create();
            // Neither back nor a touch outside can dismiss the alert, so its OK button is the way
            // out.
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.setOnDismissListener(new WelcomeDismissListener(this));
            alert.show();
        } else {
            final Handler handler = new Handler();
            // Both runnables go through a main-thread handler: the init runnable runs on the next
            // loop pass, and the cleanup one runs 1500 ms later.
            handler.post(new WelcomeInitRunnable(this));

            handler.postDelayed(new WelcomeCleanupRunnable(this), 1500);

            if (LoginAccount.hasSignedInAccount(this)) {
                UserInfo info = UserInfo.getInstance();
                final String uid = info.getUserId();
                if (!StringUtil.isEmpty(uid)) {
                    new WelcomeInitTask(this).execute(new String[]{uid});
                }
            }
        }
	}
}
