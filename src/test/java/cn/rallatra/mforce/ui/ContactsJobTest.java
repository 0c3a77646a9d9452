package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.JobTest;
import cn.soldalix.mforce.R;

/**
 * The contacts directory and the own profile as demo reaches them: the menu's Contacts app, its
 * Organisations (members per organisation, a person's organisation and title) and My profile (a
 * new name, kept by the stand-in and shown again when the profile is reopened).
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
		profile.finish();
		current = homeScreen;
		tick(4);
		tap(contacts, "My profile");
		tick(20);
		List<String> shown = texts(current.get().getWindow().getDecorView());
		ScreensTest.assertShown(current.get(), "profile");
		assertTrue(shown.toString(), shown.contains("Alexandra Demo") && !shown.contains("Alex Demo"));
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
