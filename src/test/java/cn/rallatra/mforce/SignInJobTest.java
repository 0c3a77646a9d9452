package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import cn.rallatra.android.framework.http.HttpConnector;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.soldalix.mforce.R;

/**
 * Staying signed in: after a login the launcher goes straight to the home screen; after signing
 * out from the menu Login opens with the account name filled in and the password empty, and stays
 * at the next start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobTest extends JobTest {

	@Test
	public void afterALoginTheLauncherGoesStraightHome() throws Exception {
		signIn("demo", "demo1234");
		Application app = RuntimeEnvironment.getApplication();
		// The signed-in account is the one Welcome, Login and the map key look for.
		assertEquals("demo", LoginAccount.querySignedInAccount(app).getAccountName());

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
	public void signingOutFromTheMenuOffersTheAccountOnLoginAndANewStartStaysThere() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		signOutFromTheMenu(home);
		assertTrue(waitFor(Login.class, 40));
		Activity login = current.get();
		tick(2);
		shoot(login, "signed-out-login");
		assertTrue(home.isFinishing());
		assertEquals("demo", ((EditText) login.findViewById(R.id.login_account_name)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());

		current = newStart();
		for (int i = 0; i < 40; i++) {
			assertFalse(current.get() instanceof IndexV2);
			tick(1);
		}
		assertTrue(current.get() instanceof Login);
	}

	@Test
	public void afterSigningOutALineForDemoReachesTheDeviceOnlyWhenDemoSignsInAgain() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		final int logged = backendLog().length();
		signOutFromTheMenu(home);
		assertTrue(waitFor(Login.class, 40));
		// the stand-in drops the session a second after the sign-out reaches it, in real time
		tickUntil(() -> backendLog().indexOf(" dropped", logged) >= 0, 100);
		current = newStart();
		assertTrue(waitFor(Login.class, 40));
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int posted = shadowOf(notices).size();
		PushChannelJobTest.client("say", "sam", "sam1234", "demo", "Are you still there?");
		tick(40);
		assertEquals(posted, shadowOf(notices).size());
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		assertEquals(0, count(db, "SELECT COUNT(*) FROM IMMsg WHERE textContent=?", "Are you still there?"));

		// demo signs in again a few minutes later (the restored account's refused pull holds the
		// next forced pull back 3 minutes, MessageSender2.setGetMessagesEnabled)
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		Activity login = current.get();
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		final Fragment centre = ((IndexV2) current.get()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		tickUntil(() -> texts(centre).contains("Are you still there?"), 80);
		shoot(current.get(), "signed-in-again-line");
	}

	private static String backendLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/backend.log")), "UTF-8");
	}

	/** Slides the home screen's menu in, taps its last group's "Log in" entry and answers Yes to signing out. */
	public static void signOutFromTheMenu(IndexV2 home) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AccountJobTest.shown(home, R.id.title_left_img_btn).performClick();
		AppStart.Device.tick(app);
		ExpandableListView entries = (ExpandableListView) home.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame).getView().findViewById(R.id.list);
		entries.setSelection(entries.getCount() - 1);
		AppStart.Device.tick(app);
		View row = PushChannelJobTest.rowWith(entries, home.getString(R.string.app_menu_login));
		int position = entries.getPositionForView(row);
		entries.performItemClick(row, position, entries.getItemIdAtPosition(position));
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(question.getWindow().getDecorView()).contains(home.getString(R.string.app_menu_logout_confirm)));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A new start of the app's process: the user and the request headers it kept in memory are
	 * gone (as MForceTestRunner drops them between tests), the application and its CoreService
	 * start again, then its launcher.
	 */
	static ActivityController<? extends Activity> newStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field user = UserInfo.class.getDeclaredField("instance");
		user.setAccessible(true);
		user.set(null, null);
		Field headers = HttpConnector.class.getDeclaredField("customHeaders");
		headers.setAccessible(true);
		((List<?>) headers.get(null)).clear();
		AppStart.Device.prepare(app);
		app.onCreate();
		return AppStart.Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}
}
