package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.rallatra.mforce.AppStart;
import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.extend.school.ui.*;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.LatestActivityUris;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.StringCipher;
import cn.rallatra.mforce.logic.db.User;
import cn.rallatra.mforce.logic.db.UserUris;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

/**
 * Every Activity of the manifest opens (created, started, resumed, no exception) for a signed-in
 * user; screens that need extras get them from their own factories. A screen that closes itself in
 * onCreate (no data for its ids, no map key) goes no further, as on a device, and is only listed.
 * Each opened screen must show its content (checkShown) and is saved as a PNG.
 */
@RunWith(MForceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/** Screens that cannot open here, and why; their exceptions are listed, not failed. */
	private static final Map<String, String> NOT_HERE = new HashMap<String, String>();
	static {
		NOT_HERE.put("cn.rallatra.mforce.ui.IPCameraPlay", "IP-camera SDK stand-in: IpCamManager never initialized");
		NOT_HERE.put("cn.rallatra.mforce.widget.common.location.Location", "map SDK stand-in: no map key in the login");
		NOT_HERE.put("cn.rallatra.mforce.ui.EventMsgMember", "needs a stored message with members; nothing opens it");
	}

	@Test
	public void everyScreenOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.Device.prepare(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn(app);
		List<String> failures = new ArrayList<String>(), closed = new ArrayList<String>();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			try {
				Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
				// setup(), split where a screen finishes in onCreate: a device then starts and resumes it no more
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intentFor(app, type)).create();
				if (!screen.get().isFinishing()) {
					screen.start().postCreate(null).resume().visible();
					shadowOf(Looper.getMainLooper()).idle();
				}
				if (screen.get().isFinishing()) {
					closed.add(type.getName());
				} else {
					List<String> hidden = new ArrayList<String>();
					checkShown(screen.get(), hidden);
					shoot(screen.get(), type.getSimpleName());
					if (!hidden.isEmpty()) {
						failures.add(info.name + " hides its content:\n    " + String.join("\n    ", hidden));
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				(NOT_HERE.containsKey(info.name) ? closed : failures).add(info.name + ": " + e.toString().split("\n")[0]);
			}
		}
		System.out.println("Screens that closed themselves or need what is not here " + NOT_HERE + ": " + closed);
		assertTrue(failures.size() + " screens failed:\n" + String.join("\n", failures), failures.isEmpty());
	}

	/**
	 * Walks a laid-out screen: its title bar starts at the top of the content, and every shown
	 * TextView holding text and every shown view with a click listener has a size and lies in the
	 * window, or inside a scrolling view that lies there and can bring it in.
	 */
	static void checkShown(Activity activity, List<String> hidden) {
		View content = activity.findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		int top = at[1];
		View bar = activity.findViewById(R.id.title_bar);
		if (bar != null && bar.isShown()) {
			bar.getLocationInWindow(at);
			if (at[1] != top || bar.getHeight() == 0) {
				hidden.add("title bar at y=" + at[1] + " h=" + bar.getHeight() + ", content starts at y=" + top);
			}
		}
		View root = activity.getWindow().getDecorView();
		walk(root, new Rect(0, 0, root.getWidth(), root.getHeight()), hidden);
	}

	private static void walk(View view, Rect window, List<String> hidden) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
		if ((text || view.hasOnClickListeners()) && !reachable(view, window)) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			String name = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
			hidden.add(view.getClass().getSimpleName() + " " + name + (text ? " \"" + ((TextView) view).getText() + "\"" : "")
					+ " at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), window, hidden);
			}
		}
	}

	/**
	 * Each text is shown by a TextView in a row of a list (a child of an AdapterView, its headers
	 * too) with a size and inside that row; texts side by side on a line stand 4 px apart at least.
	 */
	public static void assertRowShows(View root, String... texts) {
		List<Rect> drawn = new ArrayList<Rect>();
		for (String text : texts) {
			View row = null;
			TextView view = null;
			for (View v : ChatJobTest.all(root)) {
				if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
					row = v;
					while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
						row = (View) row.getParent();
					}
					view = (TextView) v;
					if (row.getParent() instanceof AdapterView) {
						break;
					}
				}
			}
			assertTrue("no list row shows " + text, view != null && row.getParent() instanceof AdapterView);
			Rect at = inWindow(view), in = inWindow(row);
			assertTrue(text + " at " + at + ", its row at " + in, !at.isEmpty() && in.contains(at));
			Layout lines = view.getLayout();
			int x = at.left + view.getTotalPaddingLeft();
			Rect line = new Rect(x + (int) lines.getLineLeft(0), at.top, x + (int) Math.ceil(lines.getLineRight(0)), at.bottom);
			for (Rect other : drawn) {
				assertTrue(text + " runs into the text beside it", other.bottom <= line.top || line.bottom <= other.top
						|| other.right + 4 <= line.left || line.right + 4 <= other.left);
			}
			drawn.add(line);
		}
	}

	/**
	 * A job's screen shows its content (checkShown), and each shown contact grid with cells sets them in
	 * columns below its label (the text before it, if any). Saved as target/screens/screen-NAME.png, and
	 * with its scrolling page at the end as screen-NAME-end.png.
	 */
	public static void assertShown(Activity screen, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> hidden = new ArrayList<String>();
		checkShown(screen, hidden);
		ScrollView page = null;
		for (View v : ChatJobTest.all(screen.getWindow().getDecorView())) {
			if (v instanceof MFContactGrid && v.isShown() && ((GridView) v).getCount() > 0) {
				ViewGroup parent = (ViewGroup) v.getParent();
				View label = parent.getChildAt(parent.indexOfChild(v) - 1);
				if (((GridView) v).getNumColumns() < 2 || label != null && (!(label instanceof TextView) || !label.isShown()
						|| ((TextView) label).length() == 0 || inWindow(label).bottom > inWindow(v).top)) {
					hidden.add(v.getResources().getResourceEntryName(v.getId()) + ": not in columns below a label");
				}
				cellsWhole((GridView) v, hidden);
			}
			page = v instanceof ScrollView && v.isShown() ? (ScrollView) v : page;
		}
		shoot(screen, name);
		if (page != null) {
			page.scrollTo(0, page.getChildAt(0).getHeight());
			shoot(screen, name + "-end");
			page.scrollTo(0, 0);
		}
		assertTrue(name + ": " + hidden, hidden.isEmpty());
	}

	/**
	 * A grid's cells stand apart, each inside the grid (a contact grid shows all its rows), and each
	 * name reads whole: no line cut off or ended by an ellipsis.
	 */
	private static void cellsWhole(GridView grid, List<String> hidden) {
		String name = grid.getResources().getResourceEntryName(grid.getId());
		for (int i = 0; i < grid.getChildCount(); i++) {
			Rect cell = inWindow(grid.getChildAt(i));
			for (int j = 0; j < i; j++) {
				if (Rect.intersects(cell, inWindow(grid.getChildAt(j)))) {
					hidden.add(name + ": cells " + j + " and " + i + " overlap");
				}
			}
			if (!inWindow(grid).contains(cell)) {
				hidden.add(name + ": cell " + i + " outside the grid");
			}
			TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.name);
			Layout lines = text != null && text.isShown() ? text.getLayout() : null;
			if (lines != null && (lines.getEllipsisCount(lines.getLineCount() - 1) > 0
					|| lines.getHeight() > text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom())) {
				hidden.add(name + ": " + text.getText() + " is cut");
			}
		}
	}

	/** Each shown button says what it does: by its own text, or by a text beside it in its row. */
	public static void assertWorded(Activity screen) {
		List<String> mute = new ArrayList<String>();
		for (View v : ChatJobTest.all(screen.getWindow().getDecorView())) {
			if (v instanceof android.widget.Button && v.isShown() && ((TextView) v).length() == 0) {
				boolean labelled = false;
				for (View beside : ChatJobTest.all((View) v.getParent())) {
					labelled |= beside instanceof TextView && beside.isShown() && ((TextView) beside).length() > 0;
				}
				if (!labelled) {
					mute.add(v.getResources().getResourceEntryName(v.getId()));
				}
			}
		}
		assertTrue("buttons without a word: " + mute, mute.isEmpty());
	}

	/** Touches the shown view of the id as a finger does: a press and a release at its centre. */
	public static void touch(Activity screen, int id) {
		View view = null;
		for (View v : ChatJobTest.all(screen.getWindow().getDecorView())) {
			view = v.getId() == id && v.isShown() ? v : view;
		}
		touch(view);
	}

	/** The shown TextView below root that reads text, or null. */
	public static View shownText(View root, String text) {
		for (View v : ChatJobTest.all(root)) {
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}

	/** Touches the view as a finger does: a press and a release at its centre. */
	public static void touch(View view) {
		Rect at = inWindow(view);
		long time = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.centerX(), at.centerY(), 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Rect inWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** Saves the screen as target/screens/screen-NAME.png (text drawn: NATIVE graphics). */
	private static void shoot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/screen-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Has a size, and lies in the window or in a scrolling view that does. */
	private static boolean reachable(View view, Rect window) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (Rect.intersects(window, new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()))) {
			return true;
		}
		for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
					|| p instanceof ViewPager || p instanceof WebView || p instanceof PullToRefreshBase) {
				return reachable((View) p, window);
			}
		}
		return false;
	}

	/** A picture on the storage card, as a camera leaves it. */
	private static File picture() {
		File file = new File(Environment.getExternalStorageDirectory(), "a.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/** Stores the rows a login stores (account and user) and restores them as the app's start does. */
	private static void signIn(Application app) {
		LoginAccount account = new LoginAccount();
		account.setAccountName("demo");
		account.setPassword(StringCipher.encode("demo1234"));
		account.setToken(StringCipher.encode("token-1"));
		account.setUserId("1001");
		account.setAutoLogin(1);
		account.setLastLoginTime(System.currentTimeMillis());
		account.setChannelServer("socket\u0001127.0.0.1:1883");
		account.setFileServer("http\u0001127.0.0.1:18090/rest/file");
		account.setBusinessServer("http\u0001127.0.0.1:18090");
		User user = new User();
		user.setUserId("1001");
		user.setName("Demo User");
		user.setMobile("13800000001");
		user.setSignature("Hello");
		user.setCompanyId("100");
		user.setAccountType(2);
		user.setRole(1);
		user.setUseStep("1");
		for (Object[] row : new Object[][] {{LatestActivityUris.uri, account}, {UserUris.uri, user}}) {
			ContentValues values = new ContentValues();
			((BaseDao) row[1]).toValues(values);
			app.getContentResolver().insert((Uri) row[0], values);
		}
		assertTrue(UserManager.restoreUserInfo(app));
	}

	/** The intent a caller of the app would send: from the screen's own factory where it needs extras. */
	private static Intent intentFor(Context c, Class<? extends Activity> type) {
		String org = "2001", person = "1002", app = "a1", msg = "m1";
		switch (type.getName().substring(type.getName().lastIndexOf('.') + 1)) {
			case "ActivatedInfo": return ActivatedInfo.createIntent(c, org);
			case "AddPickUpCard": return AddPickUpCard.createIntent(c, person);
			case "AddTeacher": return new Intent(c, type).putExtra("organization_id", org);
			case "ConfirmLeaveSchool": return ConfirmLeaveSchool.createIntent(c, person, 12, msg, app, "1001");
			case "ConfirmToSchool": return ConfirmToSchool.createIntent(c, person, msg, app, "1001");
			case "EditStudent": return EditStudent.createIntent(c, org);
			case "EditStudentParent": return EditStudentParent.createIntent(c, person);
			case "EditTeacher": {
				PersonInfo teacher = new PersonInfo();
				teacher.setPersonId(person);
				teacher.setType("1");
				return EditTeacher.createIntent(c, teacher);
			}
			case "MessageActivate": return MessageActivate.createIntent(c, org);
			case "MessageOpen": return MessageOpen.createIntent(c, org);
			case "StudentInfoEditor": return StudentInfoEditor.createIntent(c, person);
			case "SettingDelegate": return SettingDelegate.createIntent(c, org, "Class 1");
			case "ClassInfoManage": return ClassInfoManage.classInfoIntent(c, 11, org, org);
			case "AddMultiPerson": return AddMultiPerson.newIntentForTeacher(c, org, "Org", false, false);
			case "AddPersonByGroup": return AddPersonByGroup.newIntent(c, org, "Org", false, false);
			case "AddPersonByLocalContactGroup": return AddPersonByLocalContactGroup.createIntent(c, org, "Org", false, false);
			case "AddPersonInto": return AddPersonInto.createChooseOrgIntent(c);
			case "BusinessPkgChange": return BusinessPkgChange.createIntent(c, "Packages", "1,2");
			case "Chat": return Chat.createIntent(c, person);
			case "ContactInfo": return ContactInfo.createIntentBasic(c, 1, person, "Person", false);
			case "ContactRelatedMembers": return ContactRelatedMembers.createIntent(c, person);
			case "DownloadApk": return DownloadApk.createIntent(c);
			case "EditAppMsgItem": return EditAppMsgItem.createDefaultIntent(c, app, msg);
			case "EditInterimGroupName": return EditInterimGroupName.createIntent(c, "Group", "g1", "Name");
			case "EventMsgMember": return EventMsgMember.createIntent(c, app, msg);
			case "FillReason": return FillReason.createIntent(c, "{}", "Reason");
			case "FootBirthDayDialog": return FootBirthDayDialog.createIntent(c, "1001");
			case "MediaDown": return MediaDown.newIntent(c, 1L);
			case "MessageList": return MessageList.createListIntent(c, "Messages", app, "s1");
			case "ModifyPassword": return ModifyPassword.createIntent(c, "demo", "token-1");
			case "MsgMember": return MsgMember.createIntent(c, app, msg);
			case "MsgOrgMember": return MsgOrgMember.createIntent(c, app, msg, "Members", false);
			case "MultiImageDisplay": return MultiImageDisplay.newIntentWithUris(c, new ArrayList<String>(Arrays.asList("file:///sdcard/a.jpg")), 0);
			case "MultiMedia": return new Intent(c, type).putExtra("appId", app).putExtra("msgId", msg).putExtra("userId", "1001").putExtra("remoteUri", "http://127.0.0.1/a.jpg");
			case "Notification": return new Intent(c, type).putExtra("type", 1).putExtra("message", "Balance low").putExtra("user_id", "1001");
			case "PersonInfoEditor": return PersonInfoEditor.newIntent(c, person);
			case "SelectGroupsAndPersons": return SelectGroupsAndPersons.buildReselectIntent(c, app, msg);
			case "SelectNextApprover": return SelectNextApprover.buildApprovalIntent(c, app, msg, "Text", "Next", "c1");
			case "SelectOriginalImage": return SelectOriginalImage.createIntent(c, picture().getPath());
			case "SessionInfo": return SessionInfo.createIntent(c, 7, "g1", "Group");
			case "StageForm": return StageForm.createIntent(c, 0, "{}");
			case "UpdateDetail": return UpdateDetail.createOptionalUpdateIntent(c, new CheckVersionUpdateResp.VersionInfo());
			case "UserInfoEditor": return UserInfoEditor.createIntent(c, 1, "Email", "", "1001");
			case "ViewFile": return ViewFile.createRemoteIntent(c, "http://127.0.0.1/f.txt", "f.txt", 10L);
			case "ViewImages": return ViewImages.createImagesIntent(c, new ArrayList<ViewImagesFragment.Image>(Arrays.asList(new ViewImagesFragment.Image("http://127.0.0.1/a.jpg", "a.jpg", 1L))), 0);
			case "ViewWebPage": return ViewWebPage.newIntent(c, "Help", "file:///android_asset/error_tip.html");
			case "WidgetActivity": return WidgetActivity.createIntent(c, app, msg, "b1");
			default: return new Intent(c, type);
		}
	}
}
