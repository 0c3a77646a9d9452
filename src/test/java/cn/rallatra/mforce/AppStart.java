package cn.rallatra.mforce;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the launcher Activity from the manifest, the bound service,
 * the clock and loopers running. Prints each screen's class and texts and saves a PNG of it under
 * target/screens. Surefire runs it only when named: mvn test -Dtest=AppStart (see README).
 */
@RunWith(MForceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Seconds the runner keeps the app going, from -Dmforce.run.seconds. */
	private static final int SECONDS = Integer.getInteger("mforce.run.seconds", 20);

	/**
	 * Runs the app for SECONDS seconds and saves every screen it shows along the way.
	 */
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.prepare(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> current = Device.start(launch);
		show(current.get());
		// Each tick moves the main looper 250 ms, so four ticks make a second; the default of 20
		// seconds gives 80 ticks.
		for (int i = 0; i < SECONDS * 4; i++) {
			Device.tick(app);
			// Starts made from the Activity are queued on it; starts made through the application
			// context are queued on the app, which is checked second.
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			// Only starts that name a component are followed; an Intent without one has already
			// been taken from the queue and is dropped.
			if (next != null && next.getComponent() != null) {
				current = Device.start(next);
				show(current.get());
			}
		}
		// The last screen is saved again even when nothing new opened, so the run always ends on a
		// current picture.
		show(current.get());
	}

	/**
	 * Numbers the PNGs across the whole JVM, e.g. the third shot of Login is 03-Login.png.
	 */
	private static int shots;

	private static void show(Activity activity) throws Exception {
		// Pending layout and posted work run first, so the texts and the picture match what the
		// screen shows.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
		// A view that has not been laid out reports 0, and createBitmap rejects a width or height
		// of 0; 1 keeps it drawable.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void collectTexts(View view, List<String> texts) {
		// INVISIBLE and GONE views are skipped with their whole subtree, so hidden texts are never
		// listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** The device's part: identity, permissions, service binding, time. */
	public static final class Device {

		public static void prepare(Application app) throws Exception {
			// These lists are static and outlive a test; clearing them keeps one test's service
			// instances out of the next.
			created.clear();
			binders.clear();
			// A device that has been up a while: the app pulls missed messages only 5 minutes after boot.
			ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
			// A fixed ANDROID_ID gives every run the same device identity.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			// requestedPermissions is null when the manifest requests none.
			if (permissions != null) {
				shadowOf(app).grantPermissions(permissions);
			}
			// Services that the Application started while it was created get their binders before
			// the first Activity.
			bindServices(app);
		}

		static ActivityController<? extends Activity> start(Intent intent) throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			// Falls back to the Intent's own component when the package manager resolves nothing.
			String name = info != null ? info.activityInfo.name : intent.getComponent().getClassName();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// setup() takes the Activity through create, start, postCreate, resume and visible, as
			// a launch does.
			controller.setup();
			return controller;
		}

		/** A quarter second of the app's time: the main looper, the service bindings, other threads. */
		static void tick(Application app) throws Exception {
			// Services started during the previous tick are bound before time moves on.
			bindServices(app);
			// The real sleep lets the app's background threads progress in wall time; idleFor then
			// moves the looper's clock 250 ms.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}

		/**
		 * Creates each service the app has started, once, and hands its binder to the app's
		 * bindings: to later ones through Robolectric, and to those Robolectric already answered
		 * without a service by reconnecting them.
		 */
		static void bindServices(Application app) throws Exception {
			ShadowApplication shadow = shadowOf(app);
			// A copy, because connecting a service can start more services while the loop runs.
			for (Intent intent : new ArrayList<Intent>(shadow.getAllStartedServices())) {
				ComponentName name = intent.getComponent();
				// Each component is created once per prepare(); later ticks skip it.
				if (name == null || created.contains(name)) {
					continue;
				}
				IBinder binder = service(intent);
				// Later bindService calls for this component receive this binder.
				shadow.setComponentNameAndServiceForBindService(name, binder);
				// Every connection bound so far is disconnected and then connected with this
				// binder; the copy guards against callbacks that bind or unbind.
				for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadow.getBoundServiceConnections())) {
					connection.onServiceDisconnected(name);
					connection.onServiceConnected(name, binder);
				}
			}
		}

		/**
		 * created and binders run in step: index i of one belongs to index i of the other.
		 */
		private static final List<ComponentName> created = new ArrayList<ComponentName>();
		private static final List<IBinder> binders = new ArrayList<IBinder>();

		@SuppressWarnings("unchecked")
		private static IBinder service(Intent intent) throws Exception {
			ComponentName name = intent.getComponent();
			int index = created.indexOf(name);
			if (index >= 0) {
				return binders.get(index);
			}
			Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(name.getClassName());
			// Created and then given one start command (flags 0, start id 1), as a started service
			// would be.
			android.app.Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			// The binder is stored as onBind returns it, null included.
			IBinder binder = service.onBind(intent);
			created.add(name);
			binders.add(binder);
			return binder;
		}
	}
}
