package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.soldalix.mforce.R;

/**
 * Staying signed in: after a login the launcher goes straight to the home screen; after a logout
 * Login opens with the account name filled in and the password empty.
 */
public class SignInJobTest extends JobTest {

	@Test
	public void afterALoginTheLauncherGoesStraightHome() throws Exception {
		signIn("demo", "demo1234");
		Application app = RuntimeEnvironment.getApplication();
		// The signed-in account is the one Welcome, Login and the map key look for.
		assertEquals("demo", LoginAccount.queryAutoLogin2(app).getAccountName());

		current = AppStart.Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		boolean sawLogin = false;
		for (int i = 0; i < 40 && !(current.get() instanceof IndexV2); i++) {
			sawLogin |= current.get() instanceof Login;
			tick(1);
		}
		assertFalse(sawLogin);
		assertTrue(current.get() instanceof IndexV2);
	}

	@Test
	public void afterALogoutLoginOffersTheAccount() throws Exception {
		signIn("demo", "demo1234");
		Application app = RuntimeEnvironment.getApplication();
		UserManager.logout(app);
		assertFalse(LoginAccount.hasAutoLogin2(app));

		Activity login = openLogin();
		assertEquals("demo", ((EditText) login.findViewById(R.id.login_account_name)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}
}
