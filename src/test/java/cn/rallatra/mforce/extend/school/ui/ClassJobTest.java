package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.soldalix.mforce.R;

/**
 * The head teacher's class jobs: the class page, renaming a student, adding a parent and changing
 * a parent's relation, each stored by the stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassJobTest extends SchoolJobTest {

	@Test
	public void job1ClassPageShowsTeachersStudentsAndActivation() throws Exception {
		// The device has its SD card in, so the app shows pictures (FileUtil.isSdCardMounted).
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		openClassPage();
		tick(8);
		// Tina's own picture (her signature av1101) is loaded in her cell, not the default icon.
		android.view.View tina = ((android.view.ViewGroup) shown(screen(), R.id.manager_members)).getChildAt(0);
		assertTrue(((android.widget.ImageView) tina.findViewById(R.id.icon)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertTrue(current.get() instanceof ClassInfoManage);
		assertTrue(texts(screen()).containsAll(Arrays.asList("Class 1", "Grade 1", "Tina Teacher", "Tom Maths",
				"Lily Li", "Max Ma")));
		// Linda Li has activated her account, Mark Ma (state 18) has not.
		assertTrue(shows("Activated: 1 of 2"));
		ScreensTest.assertShown(current.get(), "class-page");
	}

	@Test
	public void job2StudentIsRenamed() throws Exception {
		openClassPage();
		tap("Max Ma");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof EditStudent);
		press(R.id.name_view);
		typeText("Max Mann");
		press(R.id.title_right_btn);
		assertTrue(shows("Max Mann"));
		press(R.id.title_right_btn);
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(shows("Max Mann"));
		assertTrue(standIn("/standin/contacts/1202").contains("\"name\": \"Max Mann\""));
	}

	@Test
	public void job3ParentIsAdded() throws Exception {
		openClassPage();
		tap("Lily Li");
		tap(current.get().getString(R.string.add_parent_title));
		assertTrue(current.get() instanceof AddParent);
		tap("Parent's name");
		typeText("Lucy Li");
		press(R.id.title_right_btn);
		tap("Parent's mobile number");
		typeText("13900000303");
		press(R.id.title_right_btn);
		tap("Relation");
		tap("Guardian");
		assertTrue(texts(screen()).containsAll(Arrays.asList("Lucy Li", "13900000303", "Guardian")));
		press(R.id.title_right_btn);
		// Saved without the "Action failed" the add screen showed after an answer without a message.
		assertTrue(!current.get().getString(R.string.action_failed).equals(ShadowToast.getTextOfLatestToast()));
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		String id = string(db, "SELECT contactId FROM Contact WHERE userId=? AND name='Lucy Li' AND type=13",
				UserInfo.getInstance().getUserId());
		String stored = standIn("/standin/contacts/" + id);
		assertTrue(stored, stored.contains("\"targetName\": \"Guardian\"") && stored.contains("\"targetId\": \"1201\""));
	}

	/** A parent row keeps what was typed in it when its card type is picked. */
	@Test
	public void job3ParentRowKeepsItsCardType() throws Exception {
		openClassPage();
		tap("Lily Li");
		tap(current.get().getString(R.string.add_parent_title));
		tap("Parent's name");
		typeText("Lucy Li");
		press(R.id.title_right_btn);
		tap("Card");
		tap(current.get().getString(R.string.main_card));
		assertTrue(current.get() instanceof AddParent);
		assertTrue(texts(screen()).toString(), texts(screen()).containsAll(Arrays.asList("Lucy Li", "Main card")));
	}

	@Test
	public void job4ParentRelationIsChanged() throws Exception {
		openClassPage();
		tap("Lily Li");
		tap("Linda Li");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof EditStudentParent);
		// The stored relation shows in the editor, and the one picked is what is sent.
		tap("Mother");
		tap("Grandmother");
		press(R.id.title_right_btn);
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(shows("Grandmother"));
		String stored = standIn("/standin/contacts/1301");
		assertTrue(stored, stored.contains("\"title\": \"Grandmother\"") && stored.contains("\"targetName\": \"Grandmother\""));
	}

	/** A student deleted on his editor is the record deleted, not his class. */
	@Test
	public void job4StudentIsDeletedAlone() throws Exception {
		openClassPage();
		// Max as job2StudentIsRenamed leaves him.
		tap(shows("Max Mann") ? "Max Mann" : "Max Ma");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof EditStudent);
		press(R.id.btn_delete);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		tick(12);
		assertTrue(standIn("/standin/contacts/1202").split("\"relations\"")[0].contains("\"state\": \"d\""));
		assertTrue(!standIn("/standin/contacts/510").contains("\"state\": \"d\""));
		assertTrue(texts(screen()).toString(), shows("Lily Li") && !shows("Max Ma") && !shows("Max Mann"));
	}

	/** A parent deleted on her editor is the record deleted, not the student she belongs to. */
	@Test
	public void job4StudentParentIsDeletedAlone() throws Exception {
		openClassPage();
		tap("Lily Li");
		tap("Linda Li");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof EditStudentParent);
		press(R.id.btn_delete);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		tick(12);
		assertTrue(standIn("/standin/contacts/1301").split("\"relations\"")[0].contains("\"state\": \"d\""));
		assertTrue(!standIn("/standin/contacts/1201").contains("\"state\": \"d\""));
		assertTrue(texts(screen()).toString(), shows("Lily Li") && !shows("Linda Li"));
	}

	/** The person editor parses the contact's type, which buildContactInfo left empty. */
	@Test
	public void job0TeacherOpensInTheEditor() throws Exception {
		openClassPage();
		tap("Tom Maths");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.PersonInfoEditor);
		assertTrue(texts(screen()).containsAll(Arrays.asList("Tom Maths", "13900000102")));
	}

	/** DeleteClassListener put the class in a field the delete request never reads. */
	@Test
	public void job5DismissedClassIsNamedInTheDeleteRequest() throws Exception {
		openClassPage();
		// The class management page with its dismiss button (ClassInfoManage's fallback fragment).
		current.get().startActivity(new android.content.Intent(current.get(), ClassInfoManage.class)
				.putExtra("contact_type", 11).putExtra("contact_id", "510").putExtra("contact_name", "Class 1")
				.putExtra("read_only", false).putExtra("show_dismiss_btn", true));
		tick(8);
		tap(current.get().getString(R.string.class_info_action_dismiss));
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		tick(12);
		String stored = standIn("/standin/contacts/510");
		assertTrue(stored, stored.contains("\"state\": \"d\""));
	}

	/** The manage page's add cell for students, "Add a student by hand": two rows become students of the class. */
	@Test
	public void job4StudentsAreAddedByHand() throws Exception {
		openClassPage();
		// The class's contact page (ClassInfoFragment, writable) and its Edit button: the class
		// management page, with an add cell under the students. Nothing tina can tap opens it: the
		// class chat opens the read-only detail page (ClassInfoFragment3: no Edit, its switch to the
		// parents, whose "Class info" switch would open this page, does nothing), the contacts
		// directory has no classes entry (flags 94209 lack 32768) and organisations list people only.
		current.get().startActivity(cn.rallatra.mforce.ui.ContactInfo.createIntentWithAvatar(current.get(), 11, "510", "Class 1", null, false));
		tick(8);
		ScreensTest.assertShown(current.get(), "class-info");
		assertEquals("Class info", ((android.widget.TextView) shown(screen(), R.id.title_text)).getText().toString());
		press(R.id.title_right_btn);
		android.widget.GridView students = studentGrid();
		int add = 0;
		while (add < students.getCount() && students.getAdapter().getItemViewType(add) != 0) {
			add++;
		}
		students.performItemClick(students.getChildAt(add), add, 0);
		tick(8);
		tap("Add a student by hand");
		android.widget.ListView rows = (android.widget.ListView) shown(screen(), R.id.list);
		String[][] added = { { "Sue Su", "13900000501" }, { "Oskar Lindgren", "13900000502" } };
		for (int i = 0; i < added.length; i++) {
			((android.widget.EditText) rows.getChildAt(i).findViewById(R.id.name)).setText(added[i][0]);
			((android.widget.EditText) rows.getChildAt(i).findViewById(R.id.mobile_num)).setText(added[i][1]);
		}
		shoot(current.get(), "students-by-hand");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.ContactInfo);
		students = studentGrid();
		List<String> shown = texts(students);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lily Li", "Sue Su", "Oskar Lindgren")));
		students.requestRectangleOnScreen(new android.graphics.Rect(0, 0, students.getWidth(), students.getHeight()), true);
		tick(1);
		ScreensTest.assertShown(current.get(), "students-added");
	}

	/** A teacher's info saved under a new name, which his contact page then shows. */
	@Test
	public void job4TeacherIsRenamed() throws Exception {
		openClassPage();
		tap("Tom Maths");
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.PersonInfoEditor);
		// The name row (PersonInfoEditorFragment gives it the id 4).
		press(4);
		typeText("Tom Mathews");
		press(R.id.title_right_btn);
		shoot(current.get(), "teacher-editor");
		// Saved (it stopped at "Please choose an organization": Tom had no organisation relation).
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.ContactInfo);
		assertTrue(texts(screen()).toString(), shows("Tom Mathews"));
		shoot(current.get(), "teacher-renamed");
		assertTrue(standIn("/standin/contacts/1102").contains("\"name\": \"Tom Mathews\""));
	}

	/**
	 * Teacher's add cell: two teachers by hand (Gus Grade given Grade 1 on his row) and two from the
	 * phone's contacts join the class, and each the department of his row (unchosen: tina's own, the
	 * school's unassigned department).
	 */
	@Test
	public void job4TeachersAreAddedByHandAndFromPhoneContacts() throws Exception {
		org.robolectric.Robolectric.setupContentProvider(cn.rallatra.mforce.ui.ContactsJobTest.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		openClassPage();
		String[][] byHand = { { "Hana Hill", "13900000601" }, { "Gus Grade", "13900000602" } };
		openTeacherAdd("Add a teacher by hand");
		for (int i = 0; i < byHand.length; i++) {
			android.view.View row = ((android.widget.ListView) shown(screen(), R.id.list)).getChildAt(i);
			((android.widget.EditText) row.findViewById(R.id.name)).setText(byHand[i][0]);
			((android.widget.EditText) row.findViewById(R.id.mobile_num)).setText(byHand[i][1]);
		}
		ScreensTest.touch(((android.widget.ListView) shown(screen(), R.id.list)).getChildAt(1).findViewById(R.id.group_item));
		tick(8);
		shoot(current.get(), "teachers-department-chooser");
		touchText("Grade 1");
		shoot(current.get(), "teachers-by-hand");
		touchTitleRight();
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		openTeacherAdd("Import from phone contacts");
		touchText("Uma Udo");
		touchText("Vic Vale");
		shoot(current.get(), "teachers-phone-contacts");
		touchTitleRight();
		shoot(current.get(), "teachers-from-phone");
		touchTitleRight();
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		// The class page opened again lists all four under Teacher.
		current.get().startActivity(cn.rallatra.mforce.ui.ContactInfo.createIntentWithAvatar(current.get(), 11, "510", "Class 1", null, false));
		tick(8);
		List<String> teachers = texts(shown(screen(), R.id.members));
		ScreensTest.assertShown(current.get(), "teachers-added");
		assertTrue(teachers.toString(), teachers.containsAll(Arrays.asList("Hana Hill", "Gus Grade", "Uma Udo", "Vic Vale")));
		// Home's Contacts (opened as OrganizationJobTest opens it), Organizations: Gus is a member of
		// Grade 1, the others of the school's unassigned department.
		android.content.Intent contacts = cn.rallatra.mforce.ui.IndexV2.createJumpIntent(current.get(), "505050", null);
		current.get().startActivity(contacts);
		tick(20);
		current.newIntent(contacts);
		tick(20);
		touchText("Organizations");
		String[][] departments = { { "Grade 1", "Gus Grade" }, { "\u672a\u5206\u914d\u90e8\u95e8", "Hana Hill", "Uma Udo", "Vic Vale" } };
		for (String[] department : departments) {
			touchText(department[0]);
			ScreensTest.assertShown(current.get(), "teachers-department-" + department[1].replace(' ', '-'));
			List<String> members = texts(shown(screen(), R.id.members));
			assertTrue(members.toString(), members.containsAll(Arrays.asList(department).subList(1, department.length)));
			ScreensTest.touch(current.get(), R.id.title_left_img_btn);
			tick(8);
		}
	}

	/** The class page, its Edit (the manage page), Teacher's add cell, one of its three ways. */
	private void openTeacherAdd(String way) throws Exception {
		current.get().startActivity(cn.rallatra.mforce.ui.ContactInfo.createIntentWithAvatar(current.get(), 11, "510", "Class 1", null, false));
		tick(8);
		touchTitleRight();
		List<android.support.v4.app.Fragment> pages =
				((android.support.v4.app.FragmentActivity) current.get()).getSupportFragmentManager().getFragments();
		android.widget.GridView teachers = (android.widget.GridView) shown(pages.get(pages.size() - 1).getView(), R.id.members);
		int add = 0;
		while (add < teachers.getCount() && teachers.getAdapter().getItemViewType(add) != 0) {
			add++;
		}
		ScreensTest.touch(teachers.getChildAt(add - teachers.getFirstVisiblePosition()));
		tick(8);
		touchText(way);
	}

	private void touchTitleRight() throws Exception {
		ScreensTest.touch(current.get(), R.id.title_right_btn);
		tick(16);
	}

	/** Touches the shown text as a finger does, and lets the app run. */
	private void touchText(String text) throws Exception {
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>(java.util.Collections.singleton(screen()));
		while (!views.isEmpty()) {
			android.view.View v = views.pop();
			if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
				ScreensTest.touch(v);
				tick(8);
				return;
			}
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				views.add(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
		throw new AssertionError("no " + text + " in " + texts(screen()));
	}

	/** The grid of students on the page on top (the manage page lies over the contact page). */
	private android.widget.GridView studentGrid() {
		List<android.support.v4.app.Fragment> pages =
				((android.support.v4.app.FragmentActivity) current.get()).getSupportFragmentManager().getFragments();
		return (android.widget.GridView) shown(pages.get(pages.size() - 1).getView(), R.id.student_members);
	}

	private static String string(SQLiteDatabase db, String sql, String... args) {
		android.database.Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
