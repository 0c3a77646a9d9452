package cn.rallatra.mforce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.soldalix.mforce.R;

/**
 * What every job test shares: the back end's stand-in (stubs/backend) started on mforce.baseUrl's
 * port for the test class, the app started from its launcher, Login typed into, and the app run and
 * followed from screen to screen as a device runs it.
 */
@RunWith(MForceTestRunner.class)
public abstract class JobTest {

	/** Starts the stand-in and the MQTT broker with the README's start.sh on mforce.baseUrl's port. */
	@BeforeClass
	public static void startBackEnd() throws Exception {
		// mforce.baseUrl must carry an explicit port; without one getPort gives -1.
		URL base = new URL(System.getProperty("mforce.baseUrl"));
		ProcessBuilder start = new ProcessBuilder("sh", "stubs/backend/start.sh", String.valueOf(base.getPort()))
				.redirectErrorStream(true).redirectOutput(new File("target/login-backend-start.log"));
		// The broker listens one port above the back end, e.g. 8080 gives 8081.
		start.environment().put("MQTT_PORT", String.valueOf(base.getPort() + 1));
		// Blocks until start.sh exits; any non-zero exit fails the whole class.
		if (start.start().waitFor() != 0) {
			throw new IllegalStateException("back end did not start");
		}
	}

	@AfterClass
	public static void stopBackEnd() throws Exception {
		// stop.sh's exit status is ignored.
		new ProcessBuilder("sh", "stubs/backend/stop.sh").inheritIO().start().waitFor();
	}

	/**
	 * The next test is a new process for the app: this test's app lets a push connection that a
	 * login started settle and signs out of the push channel (its client, of the same device id,
	 * would take the next app's broker session); the runner drops the app's singletons.
	 */
	@After
	public void endTheAppsProcess() throws Exception {
		// Applies only when the test started the app and the core service exists; 20 ticks are
		// five seconds.
		if (current != null && MForceApp.obtainCoreService() != null) {
			tick(20);
			MForceApp.obtainCoreService().isConnected();
			tick(4);
		}
	}

	/** The screen the app shows now. */
	protected ActivityController<? extends Activity> current;

	/** Starts the app from its launcher and follows it to the Login screen. */
	protected Activity openLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device must be prepared before the launch, because services and permissions are read
		// as the app starts.
		AppStart.Device.prepare(app);
		current = AppStart.Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// 40 ticks give Login at most ten seconds to appear.
		assertTrue(waitFor(Login.class, 40));
		return current.get();
	}

	/** From the launcher through Login to the home screen, as the given account. */
	protected IndexV2 signIn(String account, String password) throws Exception {
		Activity login = openLogin();
		type(login, R.id.login_account_name, account);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login).performClick();
		// Up to 30 seconds for the sign-in round trip, then ten more for the start's traffic.
		assertTrue(waitFor(IndexV2.class, 120));
		tick(40);
		return (IndexV2) current.get();
	}

	/** Clicks the home menu's entry of the given name, as a tap on its row does. */
	protected void openMenuEntry(IndexV2 home, String name) throws Exception {
		Fragment centre = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A micro-app's window has no menu button: there the menu is swiped open.
		View menuButton = centre.getView().findViewById(R.id.title_left_img_btn);
		// With no menu button the click is skipped, and the menu is looked for as it is.
		if (menuButton != null) {
			menuButton.performClick();
		}
		tick(4);
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each group is expanded so that its children get a flat list position to click.
			list.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				AppMenuInfo info = (AppMenuInfo) adapter.getChild(g, c);
				if (name.equals(info.getName())) {
					View row = adapter.getChildView(g, c, false, null, list);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(row, flat, adapter.getChildId(g, c));
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** Runs the app until it opens an Activity of the given class, at most the given ticks. */
	protected boolean waitFor(Class<? extends Activity> type, int ticks) throws Exception {
		for (int i = 0; i < ticks; i++) {
			// The check comes before each tick, so a screen already shown costs no time, and one
			// last check follows the final tick.
			if (type.isInstance(current.get())) {
				return true;
			}
			tick(1);
		}
		return type.isInstance(current.get());
	}

	/** Runs the app for the given quarter seconds, following each Activity it starts. */
	protected void tick(int ticks) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < ticks; i++) {
			AppStart.Device.tick(app);
			// The same following as AppStart.run, without the screenshots.
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				current = AppStart.Device.start(next);
			}
		}
	}

	/** Runs the app until the test holds, at most the given ticks. */
	interface Check {
		boolean holds() throws Exception;
	}

	void tickUntil(Check check, int ticks) throws Exception {
		// holds() is called before every tick and once more in the assertion, so it must answer
		// the same way when called again.
		for (int i = 0; i < ticks && !check.holds(); i++) {
			tick(1);
		}
		assertTrue(check.holds());
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		AppStart.collectTexts(view, texts);
		return texts;
	}

	protected static List<String> texts(Fragment fragment) {
		return texts(fragment.getView());
	}

	protected static int count(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			// 0 when the query returns no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Saves what the screen shows as target/screens/job-NAME.png (text shows under NATIVE graphics). */
	protected static void shoot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The same name overwrites the earlier picture.
		FileOutputStream out = new FileOutputStream(new File(dir, "job-" + name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
