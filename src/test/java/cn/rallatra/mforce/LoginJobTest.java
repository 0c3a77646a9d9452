package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.soldalix.mforce.R;

/**
 * The login job as a user runs it: the app starts from its launcher, shows Login, and the
 * account is checked by the back end's stand-in (stubs/backend) that mforce.baseUrl points at.
 */
@RunWith(MForceTestRunner.class)
public class LoginJobTest {

	private static Process server;

	@BeforeClass
	public static void startBackEnd() throws Exception {
		URL base = new URL(System.getProperty("mforce.baseUrl"));
		server = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", String.valueOf(base.getPort()))
				.redirectErrorStream(true).redirectOutput(new File("target/login-backend.log")).start();
		for (int i = 0; i < 100; i++) {
			try {
				new Socket(base.getHost(), base.getPort()).close();
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("back end did not start");
	}

	@AfterClass
	public static void stopBackEnd() {
		server.destroy();
	}

	private ActivityController<? extends Activity> current;

	/** Starts the app from its launcher and follows it to the Login screen. */
	private Activity openLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.Device.prepare(app);
		current = AppStart.Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(waitFor(Login.class, 40));
		return current.get();
	}

	/** Runs the app until it opens an Activity of the given class, at most the given ticks. */
	private boolean waitFor(Class<? extends Activity> type, int ticks) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < ticks; i++) {
			if (type.isInstance(current.get())) {
				return true;
			}
			AppStart.Device.tick(app);
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				current = AppStart.Device.start(next);
			}
		}
		return type.isInstance(current.get());
	}

	private static void type(Activity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	@Test
	public void rightPasswordReachesTheHomeScreen() throws Exception {
		Activity login = openLogin();
		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		View content = current.get().findViewById(R.id.content_frame);
		assertTrue(content != null && content.getVisibility() == View.VISIBLE);
	}

	@Test
	public void wrongPasswordAndEmptyAccountShowTheAppsMessages() throws Exception {
		Activity login = openLogin();
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.login_err_empty_account_name), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "wrong");
		login.findViewById(R.id.login).performClick();
		for (int i = 0; i < 80 && !login.getString(R.string.login_err_uncorrect_name_and_pwd)
				.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppStart.Device.tick(login.getApplication());
		}
		assertEquals(login.getString(R.string.login_err_uncorrect_name_and_pwd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
