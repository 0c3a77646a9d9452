package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.JobTest;
import cn.soldalix.mforce.R;

/**
 * The contacts directory and the own profile as demo reaches them: the menu's Contacts app, its
 * Organisations (members per organisation, a person's organisation and title) and My profile (a
 * new name, kept by the stand-in and shown again when the profile is reopened); phone contacts
 * picked for import.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsJobTest extends JobTest {

	@Test
	public void organisationsShowTheirMembersAndPeopleTheirPost() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		tap(openContactsApp(home), "Organisations");
		tick(20);
		Activity organisations = current.get();
		List<String> shown = texts(organisations.getWindow().getDecorView());
		// The member count is the text drawn right after "Sales".
		assertEquals("(2)", shown.get(shown.indexOf("Sales") + 1));
		ScreensTest.assertRowShows(organisations.getWindow().getDecorView(), "Sales", "(2)");
		shoot(organisations, "organisations");
		ScreensTest.touch(row(ChatJobTest.find(organisations.getWindow().getDecorView(), ListView.class), "Sales"));
		tick(20);
		Activity sales = current.get();
		shown = texts(sales.getWindow().getDecorView());
		ScreensTest.assertShown(sales, "organisation");
		// Managers: Alex; members: Alex and Nico.
		assertEquals(shown.toString(), "Alex Demo", shown.get(shown.indexOf("Managers") + 1));
		assertEquals(shown.toString(), "Alex Demo", shown.get(shown.indexOf("Members") + 1));
		assertEquals(shown.toString(), "Nico New", shown.get(shown.indexOf("Members") + 2));
		// Its Edit page: the members grid's add cell, then Name, Parent and Related organization.
		ChatJobTest.clickVisible(sales, R.id.title_right_btn);
		tick(8);
		ScreensTest.assertShown(sales, "organisation-edit");
		sales.onBackPressed();
		tick(4);
		// The last AdapterView that holds "Nico New" is kept. If none holds it, members stays
		// null.
		android.widget.AdapterView<?> members = null;
		for (View v : ChatJobTest.all(sales.getWindow().getDecorView())) {
			if (v instanceof android.widget.AdapterView && texts(v).contains("Nico New")) {
				members = (android.widget.AdapterView<?>) v;
			}
		}
		ScreensTest.assertRowShows(members, "Nico New");
		ScreensTest.touch(row(members, "Nico New"));
		tick(20);
		shown = texts(current.get().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Nico New") && shown.toString().contains("Sales Trainee"));
	}

	@Test
	public void newNameShowsWhenTheProfileIsReopened() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		ActivityController<? extends Activity> homeScreen = current;
		View contacts = openContactsApp(home);
		tap(contacts, "My profile");
		tick(20);
		Activity profile = current.get();
		assertTrue(texts(profile.getWindow().getDecorView()).contains("Alex Demo"));
		profile.findViewById(R.id.name_view).performClick();
		tick(10);
		Activity editor = current.get();
		ChatJobTest.find(editor.getWindow().getDecorView(), EditText.class).setText("Alexandra Demo");
		ChatJobTest.clickVisible(editor, R.id.title_right_btn);
		tick(30);
		assertTrue(editor.isFinishing());
		// The profile is closed and current is pointed back at the home controller, so ticks drive
		// the home screen. The next tap opens a fresh profile that has to read the saved name.
		profile.finish();
		current = homeScreen;
		tick(4);
		tap(contacts, "My profile");
		tick(20);
		List<String> shown = texts(current.get().getWindow().getDecorView());
		ScreensTest.assertShown(current.get(), "profile");
		assertTrue(shown.toString(), shown.contains("Alexandra Demo") && !shown.contains("Alex Demo"));
		// The server's record 1001 must hold the new name too, not only the screen.
		assertTrue(ChatJobTest.http("GET", "/standin/contacts/1001", null).contains("\"Alexandra Demo\""));
	}

	@Test
	public void aPhoneAddedOnTheOwnProfileShowsAfterTheAnswerAndAfterANewLogin() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		tap(openContactsApp(home), "My profile");
		tick(20);
		Activity profile = current.get();
		tap(profile.getWindow().getDecorView(), profile.getString(R.string.user_info_add_new));
		tick(10);
		current.get().findViewById(R.id.add_new_phone_out).performClick();
		tick(10);
		Activity editor = current.get();
		ChatJobTest.find(editor.getWindow().getDecorView(), EditText.class).setText("021 5555 0101");
		ChatJobTest.clickVisible(editor, R.id.title_right_btn);
		tick(30);
		assertTrue(editor.isFinishing());
		assertTrue(texts(profile.getWindow().getDecorView()).toString(), texts(profile.getWindow().getDecorView()).contains("021 5555 0101"));
		// Signed out and in again, the profile still shows it.
		cn.rallatra.mforce.logic.UserManager.logout(profile);
		tap(openContactsApp(signIn("demo", "demo1234")), "My profile");
		tick(20);
		List<String> shown = texts(current.get().getWindow().getDecorView());
		shoot(current.get(), "profile-phone");
		assertTrue(shown.toString(), shown.contains("021 5555 0101"));
	}

	/** Contacts' add button, Import from phone contacts: the phone's contacts tick by a touch on their rows, and OK counts them. */
	@Test
	public void phoneContactsAreSelectedForImportByATouchOnTheirRows() throws Exception {
		// Registered under the contacts authority before signing in, so the import picker's
		// queries reach PhoneBook and list exactly its two people.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		IndexV2 home = signIn("demo", "demo1234");
		// The contacts list (app 505050) as the home screen opens it on a jump, and its add button.
		current.newIntent(IndexV2.createJumpIntent(home, "505050", null));
		tick(20);
		ScreensTest.touch(current.get(), R.id.title_right_btn);
		tick(10);
		ScreensTest.touch(withText(current.get(), current.get().getString(R.string.import_from_local_contacts)));
		tick(20);
		Activity picker = current.get();
		assertTrue(picker instanceof AddPersonByLocalContactGroup);
		for (String name : new String[] { "Uma Udo", "Vic Vale" }) {
			ScreensTest.touch(withText(picker, name));
			tick(2);
		}
		shoot(picker, "phone-contacts");
		// Two taps on rows, two ticked, so the button reads "OK (2)".
		assertEquals("OK (2)", ((TextView) picker.findViewById(R.id.title_right_btn)).getText().toString());
		for (View check : ChatJobTest.all(picker.findViewById(R.id.list))) {
			// Every check box in the list must be ticked, which holds because the list has only
			// the two tapped people.
			assertTrue(check.getId() != R.id.check || ((CheckBox) check).isChecked());
		}
	}

	/** The phone's contacts (the contacts provider, com.android.contacts): two people with a mobile each. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(columns);
			// Rows are matched by path prefix only, and every other path gets an empty cursor.
			// MatrixCursor rejects a row whose length differs from the requested columns, so a
			// contacts query must ask for three columns and a phones query for two.
			if (uri.getPath().startsWith("/contacts")) {
				rows.addRow(new Object[] { "71", "Uma Udo", 1 });
				rows.addRow(new Object[] { "72", "Vic Vale", 1 });
			} else if (uri.getPath().startsWith("/data/phones")) {
				rows.addRow(new Object[] { "71", "13700000071" });
				rows.addRow(new Object[] { "72", "13700000072" });
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static View withText(Activity screen, String text) {
		for (View v : ChatJobTest.all(screen.getWindow().getDecorView())) {
			// Only shown views count, so a hidden view with the same text is never picked.
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	/** The menu's Contacts app (a window of the stand-in's app 2104); its view. */
	private View openContactsApp(IndexV2 home) throws Exception {
		home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.title_left_img_btn).performClick();
		tick(2);
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		ChatJobTest.clickRow(ChatJobTest.find(menu.getView(), ExpandableListView.class), "Contacts");
		tick(20);
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** The shown row of the list that holds the text. */
	private static View row(android.widget.AdapterView<?> list, String text) {
		// Only rows the list has laid out are searched, so the wanted row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the clickable view that shows the given text (a form row takes taps on its child container). */
	static void tap(View root, String text) {
		for (View b : ChatJobTest.all(root)) {
			if (b instanceof TextView && text.contentEquals(((TextView) b).getText()) && b.isShown()) {
				View v = b;
				// Climbs from the text towards the root until some view takes clicks. On each
				// ancestor a clickable widget_child_container, searched from that ancestor down,
				// is preferred, since form rows listen there and not on the label. If nothing on
				// the way listens, the topmost view is clicked.
				while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
					v = (View) v.getParent();
					View row = v.findViewById(R.id.widget_child_container);
					if (row != null && row.hasOnClickListeners()) {
						v = row;
					}
				}
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}
}
