package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.SignInJobTest;

import cn.rallatra.mforce.extend.school.ui.EditStudent;
import cn.rallatra.mforce.extend.school.ui.EditStudentParent;
import cn.rallatra.mforce.extend.school.ui.EditTeacher;
import cn.rallatra.mforce.extend.school.ui.AddPickUpCard;
import cn.rallatra.mforce.extend.school.ui.SchoolJobTest;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.soldalix.mforce.R;
import eu.janmuller.android.simplecropimage.CropImage;

/**
 * The picture editors: each page that changes a picture shows it inside the area that a touch
 * turns into the camera-or-gallery choice (EditIconView), on My profile (demo) and on tina's
 * school pages: a teacher's and the teacher editor, a student's and a parent's, the pick-up card form.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorJobTest extends SchoolJobTest {

	@Before
	public void sdCardIn() {
		// The device has its SD card in, so the app shows pictures (FileUtil.isSdCardMounted).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void myProfile() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openApp(home, "Contacts");
		tap("My profile");
		assertPictureEditor(R.id.user_icon, R.id.icon, "profile");
	}

	@Test
	public void demoChangesHisPictureAndItShowsOnHisProfileAndOnSamsDevice() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openApp(home, "Contacts");
		touchText("My profile");
		// The Photo row, Choose from gallery, the test's own picture, then the crop's OK.
		ScreensTest.touch(current.get(), R.id.user_icon);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		ScreensTest.touch(choice.getListView().getChildAt(1));
		// a list's row acts once its press has shown (a moment after the release)
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		File picture = new File(Environment.getExternalStorageDirectory(), "me.png");
		Bitmap mine = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		// This colour must match the 0x2e, 0x8b, 0x57 that assertMine checks; change both
		// together.
		mine.eraseColor(0xff2e8b57);
		FileOutputStream out = new FileOutputStream(picture);
		mine.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answers the gallery pick started by the tap with this file, as if the user had chosen
		// it.
		shadowOf(current.get()).receiveResult(shadowOf(current.get()).getNextStartedActivity(),
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		tick(4);
		assertTrue(current.get() instanceof CropImage);
		shoot(current.get(), "picture-crop");
		touchText("OK");
		// Saving the crop takes a while; wait up to 80 ticks for the toast.
		for (int i = 0; i < 80 && !"Photo saved".equals(ShadowToast.getTextOfLatestToast()); i++) {
			tick(1);
		}
		assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
		back(1);
		touchText("My profile");
		tick(20);
		shoot(current.get(), "picture-profile-changed");
		assertMine(shown(screen(), R.id.user_icon).findViewById(R.id.icon));

		// Sam's device: his chat with demo shows demo's line with that picture.
		back(1);
		// sam signs in on the same app, so demo signs out first and the Login screen must show
		// within 40 ticks.
		SignInJobTest.signOutFromTheMenu((IndexV2) current.get());
		assertTrue(waitFor(Login.class, 40));
		tick(20);
		home = signIn("sam", "sam1234");
		// sam's conversation list fills after sign-in; up to 40 ticks for demo's row.
		for (int i = 0; i < 40 && !shows("Alex Demo"); i++) {
			tick(1);
		}
		if (!shows("Alex Demo")) {
			// The JVM keeps the last pull's time: home pulls again when it resumes 5 minutes later.
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(6));
			current.pause().resume();
			tick(40);
		}
		touchText("Alex Demo");
		tick(20);
		shoot(current.get(), "picture-on-sams-chat");
		assertTrue(current.get() instanceof Chat);
		ListView lines = ChatJobTest.find(screen(), ListView.class);
		assertMine(ChatJobTest.rowWith(lines, "The new price list is on its way to the support desk.").findViewById(R.id.image_userhead));
	}

	/** Touches the shown text (its row, cell or button) as a finger does, and lets the app run. */
	private void touchText(String text) throws Exception {
		for (View v : ChatJobTest.all(screen())) {
			// The first shown TextView with exactly this text is touched; a hidden view with the
			// same text is skipped.
			if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) {
				ScreensTest.touch(v);
				tick(8);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(screen()));
	}

	/** The picture shown at the view's centre is the test's own (its colour, through a JPEG crop). */
	private static void assertMine(View icon) {
		// The icon must have a size: a bitmap of width or height 0 cannot be created.
		Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(drawn));
		int c = drawn.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
		// The sum of the three channel differences must stay under 24 to allow for JPEG drift. For
		// example, 0x30, 0x88, 0x5a gives 2 + 3 + 3 = 8 and passes; being off by 8 in each channel
		// gives 24 and fails.
		assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 0x2e) + Math.abs(Color.green(c) - 0x8b)
				+ Math.abs(Color.blue(c) - 0x57) < 24);
	}

	@Test
	public void teacherStudentAndParentPages() throws Exception {
		openClassPage();
		tap("Tom Maths");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof PersonInfoEditor);
		assertPictureEditor(R.id.user_icon, R.id.icon, "person-editor");
		// Back twice: out of the editor, then out of the person's page, back to the class page.
		back(2);
		tap("Max Ma");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof EditStudent);
		assertPictureEditor(R.id.user_icon, R.id.icon, "student");
		back(2);
		tap("Lily Li");
		tap("Linda Li");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof EditStudentParent);
		assertPictureEditor(R.id.user_icon, R.id.icon, "parent");
	}

	@Test
	public void pickUpCardFormAndTeacherEditor() throws Exception {
		IndexV2 home = signIn("tina", "tina1234");
		openApp(home, "Grades");
		openApp(home, "Pick-up");
		tap("New card");
		assertTrue(current.get() instanceof AddPickUpCard);
		assertPictureEditor(R.id.user_icon, R.id.icon, "pick-up-card");
		back(1);
		// Nothing tina touches opens the teacher page (TeacherInfo): its Edit's intent, as it builds it.
		current.get().startActivity(EditTeacher.createIntent(current.get(), ContactManager.buildContactInfo(current.get(),
				"1102", UserInfo.getInstance().getUserId(), new ArrayList<Integer>(Arrays.asList(11, 2)))));
		tick(8);
		assertTrue(current.get() instanceof EditTeacher);
		assertPictureEditor(R.id.user_icon, R.id.icon, "teacher-editor");
	}

	/** The picture has a size and lies inside the touch area; a touch there offers camera or gallery. */
	private void assertPictureEditor(int area, int picture, String name) throws Exception {
		tick(8);
		Activity screen = current.get();
		View editor = shown(screen(), area);
		ImageView icon = (ImageView) editor.findViewById(picture);
		Rect at = inWindow(editor), in = inWindow(icon);
		assertTrue(name + ": picture at " + in + ", touch area at " + at,
				icon.isShown() && icon.getDrawable() != null && !in.isEmpty() && at.contains(in));
		shoot(screen, "picture-" + name);
		ScreensTest.touch(screen, area);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The choice must list every entry of R.array.get_picture, whatever their order.
		assertTrue(name, choice != null && choice.isShowing() && texts(choice.getWindow().getDecorView())
				.containsAll(Arrays.asList(screen.getResources().getStringArray(R.array.get_picture))));
		// Closed so the screen is left as found for the next back or editor.
		choice.dismiss();
	}

	private void back(int screens) throws Exception {
		for (int i = 0; i < screens; i++) {
			// One back press per screen, with ticks so each closing screen finishes before the
			// next press.
			current.get().onBackPressed();
			tick(4);
		}
	}

	/**
	 * Window coordinates, so views under different parents can be compared.
	 */
	private static Rect inWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}
}
