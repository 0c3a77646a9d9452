package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.fragment.MenuFragment;
import cn.rallatra.mforce.ui.fragment.MessageCenterFragment;
import cn.soldalix.mforce.R;

/**
 * The login job as a user runs it: the app starts from its launcher, shows Login, the account is
 * checked by the back end's stand-in (stubs/backend) that mforce.baseUrl points at, and the home
 * screen shows the message centre and the menu with the user's apps.
 */
@RunWith(MForceTestRunner.class)
public class LoginJobTest {

	/** Starts the stand-in and the MQTT broker with the README's start.sh on mforce.baseUrl's port. */
	@BeforeClass
	public static void startBackEnd() throws Exception {
		URL base = new URL(System.getProperty("mforce.baseUrl"));
		ProcessBuilder start = new ProcessBuilder("sh", "stubs/backend/start.sh", String.valueOf(base.getPort()))
				.redirectErrorStream(true).redirectOutput(new File("target/login-backend-start.log"));
		start.environment().put("MQTT_PORT", String.valueOf(base.getPort() + 1));
		if (start.start().waitFor() != 0) {
			throw new IllegalStateException("back end did not start");
		}
	}

	@AfterClass
	public static void stopBackEnd() throws Exception {
		new ProcessBuilder("sh", "stubs/backend/stop.sh").inheritIO().start().waitFor();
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

	private static List<String> texts(Fragment fragment) {
		List<String> texts = new ArrayList<String>();
		AppStart.collectTexts(fragment.getView(), texts);
		return texts;
	}

	private static int count(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	@Test
	public void rightPasswordReachesTheHomeScreenWithMessageCentreAndMenu() throws Exception {
		Activity login = openLogin();
		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 40; i++) {
			AppStart.Device.tick(app);
		}
		IndexV2 home = (IndexV2) current.get();
		Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertTrue(content instanceof MessageCenterFragment);
		assertTrue(texts(content).contains(home.getString(R.string.message_center_title)));
		// The message centre lists the demo user's chat with Sam (app 515151, from /rest/message/list.json).
		assertTrue(texts(content).contains("Sam Sample"));
		// The menu holds the demo user's apps (from /service/app/list.json) under their type.
		assertTrue(menu instanceof MenuFragment);
		assertTrue(texts(menu).containsAll(Arrays.asList("Office", "Notices", "Tasks")));

		// The start's traffic was stored: the apps with their behaviors, the company's contacts,
		// and the demo user's messages of both apps.
		String userId = UserInfo.getInstance().getUserId();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		assertEquals(2, count(db, "SELECT COUNT(*) FROM AppInfo WHERE userId=? AND behaviorId IS NOT NULL", userId));
		assertEquals(2, count(db, "SELECT COUNT(*) FROM AppBehavior WHERE userId=?", userId));
		assertEquals(4, count(db, "SELECT COUNT(*) FROM Contact WHERE userId=? AND type='1'", userId));
		assertEquals(3, count(db, "SELECT COUNT(*) FROM AppMsg WHERE userId=? AND msgId IN ('m1','m2','m3')", userId));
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
