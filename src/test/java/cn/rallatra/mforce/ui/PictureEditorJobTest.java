package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.rallatra.mforce.extend.school.ui.EditStudent;
import cn.rallatra.mforce.extend.school.ui.EditStudentParent;
import cn.rallatra.mforce.extend.school.ui.EditTeacher;
import cn.rallatra.mforce.extend.school.ui.AddPickUpCard;
import cn.rallatra.mforce.extend.school.ui.SchoolJobTest;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.soldalix.mforce.R;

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
	public void teacherStudentAndParentPages() throws Exception {
		openClassPage();
		tap("Tom Maths");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof PersonInfoEditor);
		assertPictureEditor(R.id.user_icon, R.id.icon, "person-editor");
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
		assertTrue(name, choice != null && choice.isShowing() && texts(choice.getWindow().getDecorView())
				.containsAll(Arrays.asList(screen.getResources().getStringArray(R.array.get_picture))));
		choice.dismiss();
	}

	private void back(int screens) throws Exception {
		for (int i = 0; i < screens; i++) {
			current.get().onBackPressed();
			tick(4);
		}
	}

	private static Rect inWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}
}
