package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.BatchAddPerson;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.NewOrganization;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.RelationList;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.soldalix.mforce.R;

/**
 * Organisations as demo (a company admin) runs them, from the contacts app (505050) that the home
 * screen opens on a jump: Contacts, Organizations.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizationJobTest extends AdminJobTest {

	/** The contacts app as IndexV2's jump intent opens it. */
	protected Fragment openContacts() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		current.newIntent(IndexV2.createJumpIntent(home, "505050", null));
		tick(20);
		return ((IndexV2) current.get()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private View screen() {
		return current.get().getWindow().getDecorView();
	}

	@Test
	public void anOrganisationIsCreatedUnderAParentWithARelationRenamedAndDeleted() throws Exception {
		tapRow(openContacts().getView(), "Organizations");
		assertTrue(current.get() instanceof ViewContactList);
		tap(screen(), R.id.title_right_btn);
		assertTrue(waitFor(NewOrganization.class, 20));
		tick(4);
		tap(screen(), R.id.name_item);
		assertTrue(waitFor(OrganizationManagementEditor.class, 20));
		tick(4);
		((EditText) current.get().findViewById(R.id.text)).setText("Marketing");
		tap(screen(), R.id.title_right_btn);
		tick(6);
		// The parent picker lists the organisations; Support is chosen.
		tap(screen(), R.id.parent_name_item);
		assertTrue(waitFor(SelectContactList.class, 20));
		tick(6);
		tapRow(screen(), "Support");
		tick(6);
		// The relation list comes with the parent's sibling Sales chosen; OK keeps it.
		tap(screen(), R.id.relation_department_item);
		assertTrue(waitFor(RelationList.class, 20));
		tick(10);
		tap(screen(), R.id.title_right_btn);
		tick(6);
		List<String> form = texts(screen());
		shoot(current.get(), "organisation-new");
		assertTrue(form.toString(), form.contains("Marketing") && form.contains("Support") && form.contains("Sales"));
		tap(screen(), R.id.title_right_btn);
		tick(10);
		assertTrue(current.get() instanceof ViewContactList);
		assertEquals(1, orgs("Marketing"));
		ScreensTest.assertRowShows(screen(), "Marketing");
		assertTrue(backend("/rest/org/contacts/1001/0.json").contains("\"Marketing\""));

		tapRow(screen(), "Marketing");
		assertTrue(waitFor(ContactInfo.class, 20));
		tick(6);
		tap(screen(), R.id.title_right_btn);
		tick(6);
		tap(screen(), R.id.name_item);
		assertTrue(waitFor(OrganizationManagementEditor.class, 20));
		tick(4);
		((EditText) current.get().findViewById(R.id.text)).setText("Marketing Dept");
		tap(screen(), R.id.title_right_btn);
		tick(12);
		assertTrue(texts(screen()).contains("Marketing Dept"));
		assertTrue(backend("/rest/org/contacts/1001/0.json").contains("\"Marketing Dept\""));
		// Its relation list shows Sales chosen.
		tap(screen(), R.id.relation_organization_item);
		assertTrue(waitFor(RelationList.class, 20));
		tick(10);
		shoot(current.get(), "organisation-relation-edit");
		assertTrue(((android.widget.CheckBox) PushChannelJobTest.rowWith(screen(), "Sales").findViewById(R.id.check)).isChecked());
		tap(screen(), R.id.title_left_img_btn);
		tick(6);

		tap(screen(), -12);
		tick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tick(12);
		shoot(current.get(), "organisation-deleted");
		assertTrue(current.get() instanceof ViewContactList);
		assertEquals(0, orgs("Marketing Dept"));
		assertEquals(-1, backend("/rest/org/contacts/1001/0.json").indexOf("\"Marketing Dept\", \"state\": \"1\""));
	}

	/** Rows open by a touch (a person in Contacts, Sales in Organizations), and the relation picker ticks one. */
	@Test
	public void rowsOpenAndAPickerTicksByATouch() throws Exception {
		openContacts();
		ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Nico New"));
		assertTrue(waitFor(ContactInfo.class, 20));
		tick(6);
		assertTrue(texts(screen()).toString(), texts(screen()).contains("13800000003"));
		current.get().onBackPressed();
		tick(6);
		ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Organizations"));
		assertTrue(waitFor(ViewContactList.class, 20));
		tick(6);
		ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Sales"));
		assertTrue(waitFor(ContactInfo.class, 20));
		tick(6);
		assertTrue(texts(screen()).toString(), texts(screen()).containsAll(java.util.Arrays.asList("Sales", "Alex Demo", "Nico New")));
		tap(screen(), R.id.title_right_btn);
		tick(6);
		tap(screen(), R.id.relation_organization_item);
		assertTrue(waitFor(RelationList.class, 20));
		tick(10);
		// A touch on Support turns its box over, a second touch back.
		boolean was = ((android.widget.CheckBox) PushChannelJobTest.rowWith(screen(), "Support").findViewById(R.id.check)).isChecked();
		for (boolean ticked : new boolean[] { !was, was }) {
			ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Support"));
			tick(2);
			View check = PushChannelJobTest.rowWith(screen(), "Support").findViewById(R.id.check);
			assertTrue(check.isShown() && ((android.widget.CheckBox) check).isChecked() == ticked);
		}
		shoot(current.get(), "relation-ticked");
	}

	/** A new organisation's relation list: a search typed and cleared again, then a touch on Sales turns Sales' box over, not Support's. */
	@Test
	public void aRelationTouchAfterAClearedSearchTicksTheRowTouched() throws Exception {
		tapRow(openContacts().getView(), "Organizations");
		tap(screen(), R.id.title_right_btn);
		assertTrue(waitFor(NewOrganization.class, 20));
		tick(4);
		tap(screen(), R.id.relation_department_item);
		assertTrue(waitFor(RelationList.class, 20));
		tick(10);
		EditText search = ((cn.rallatra.mforce.ui.view.SearchBarView) shown(screen(), R.id.search_bar)).getEditText();
		search.setText("Sup");
		tick(2);
		search.setText("");
		tick(2);
		ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Sales"));
		tick(2);
		assertFalse(((android.widget.CheckBox) PushChannelJobTest.rowWith(screen(), "Sales").findViewById(R.id.check)).isChecked());
		assertTrue(((android.widget.CheckBox) PushChannelJobTest.rowWith(screen(), "Support").findViewById(R.id.check)).isChecked());
	}

	/** The organisations of that name the app lists (its stored contacts of type 2, not deleted). */
	private int orgs(String name) {
		SQLiteDatabase db = DatabaseHelper.getInstance(current.get()).getReadableDatabase();
		return count(db, "SELECT COUNT(*) FROM Contact WHERE type=2 AND name=? AND (status IS NULL OR status NOT IN ('0','d'))", name);
	}

	@Test
	public void twoPeopleAreAddedByHand() throws Exception {
		openContacts();
		// The contacts list lies below the title bar, whose add button takes a touch.
		ScreensTest.assertShown(current.get(), "contacts");
		ScreensTest.touch(current.get(), R.id.title_right_btn);
		assertTrue(waitFor(AddPersonInto.class, 20));
		tick(6);
		tapText(screen(), "Add people by hand");
		assertTrue(waitFor(BatchAddPerson.class, 20));
		tick(6);
		ListView list = (ListView) current.get().findViewById(R.id.list);
		String[][] people = { { "13800000011", "Pat Park" }, { "13800000012", "Lee Lane" } };
		int row = 0;
		for (int i = 0; i < list.getChildCount() && row < people.length; i++) {
			TextView mobile = (TextView) list.getChildAt(i).findViewById(R.id.mobile_num);
			if (mobile != null) {
				mobile.setText(people[row][0]);
				((TextView) list.getChildAt(i).findViewById(R.id.name)).setText(people[row][1]);
				row++;
			}
		}
		ScreensTest.assertShown(current.get(), "people-by-hand");
		tap(screen(), R.id.title_right_btn);
		tick(16);
		// A successful add whose answer has no message says so (it said "Action failed" before).
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(current.get() instanceof IndexV2);
		String stored = backend("/rest/org/contacts/1001/0.json");
		assertTrue(stored.contains("Pat Park") && stored.contains("Lee Lane"));
		SQLiteDatabase db = DatabaseHelper.getInstance(current.get()).getReadableDatabase();
		assertEquals(2, count(db, "SELECT COUNT(*) FROM Contact WHERE name IN ('Pat Park','Lee Lane')"));
		shoot(current.get(), "people");
		ScreensTest.assertRowShows(screen(), "Alex Demo", "13800000001");
	}

	/** Sales' Edit page, the members grid's add cell, Add people by hand: two people join Sales, "(4)", their names whole. */
	@Test
	public void twoPeopleAreAddedByHandUnderSales() throws Exception {
		tapRow(openContacts().getView(), "Organizations");
		tapRow(screen(), "Sales");
		assertTrue(waitFor(ContactInfo.class, 20));
		tick(6);
		tap(screen(), R.id.title_right_btn);
		tick(6);
		android.widget.GridView members = (android.widget.GridView) shown(screen(), R.id.members);
		int add = 0;
		while (add < members.getCount() && members.getAdapter().getItemViewType(add) != 0) {
			add++;
		}
		members.performItemClick(members.getChildAt(add - members.getFirstVisiblePosition()), add, 0);
		assertTrue(waitFor(AddPersonInto.class, 20));
		tick(6);
		tapText(screen(), "Add people by hand");
		assertTrue(waitFor(BatchAddPerson.class, 20));
		tick(6);
		ListView rows = (ListView) current.get().findViewById(R.id.list);
		String[][] people = { { "13800000021", "Farah Qureshi" }, { "13800000022", "Lee Lowe" } };
		for (int i = 0; i < people.length; i++) {
			((TextView) rows.getChildAt(i).findViewById(R.id.mobile_num)).setText(people[i][0]);
			((TextView) rows.getChildAt(i).findViewById(R.id.name)).setText(people[i][1]);
		}
		tap(screen(), R.id.title_right_btn);
		tick(16);
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(current.get() instanceof ContactInfo);
		List<String> edit = texts(shown(screen(), R.id.members));
		assertTrue(edit.toString(), edit.contains("Farah Qureshi") && edit.contains("Lee Lowe"));
		// Back on Sales' page: four members listed, the count (4).
		tap(screen(), R.id.title_left_img_btn);
		tick(6);
		ScreensTest.assertShown(current.get(), "sales-members-added");
		List<String> page = texts(shown(screen(), R.id.members));
		assertTrue(page.toString(), page.contains("Farah Qureshi") && page.contains("Lee Lowe") && page.size() >= 4);
		assertTrue(texts(screen()).toString(), texts(screen()).contains("Organization (4)"));
	}

	/** Contacts' add button, Add people by hand: each row's Organization picks its own (Sales, Support), its Position one of that organisation's. */
	@Test
	public void twoPeopleAreAddedByHandEachUnderTheirOrganisation() throws Exception {
		openContacts();
		ScreensTest.touch(current.get(), R.id.title_right_btn);
		assertTrue(waitFor(AddPersonInto.class, 20));
		tick(6);
		ScreensTest.touch(text(screen(), "Add people by hand"));
		assertTrue(waitFor(BatchAddPerson.class, 20));
		tick(6);
		String[][] people = { { "13800000031", "Pat Sales", "Sales", "Trainee" }, { "13800000032", "Lee Support", "Support", "Support agent" } };
		for (int i = 0; i < people.length; i++) {
			ListView rows = (ListView) current.get().findViewById(R.id.list);
			rows.setSelection(i);
			tick(2);
			View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
			((TextView) row.findViewById(R.id.mobile_num)).setText(people[i][0]);
			((TextView) row.findViewById(R.id.name)).setText(people[i][1]);
			// The row's Organization shows its arrow and opens the organisation picker.
			assertTrue(row.findViewById(R.id.group_arrow).isShown());
			ScreensTest.touch(row.findViewById(R.id.group_item));
			assertTrue(waitFor(SelectContactList.class, 20));
			tick(6);
			ScreensTest.assertShown(current.get(), "people-by-hand-organisations-" + i);
			ScreensTest.touch(PushChannelJobTest.rowWith(screen(), people[i][2]));
			tick(6);
			assertTrue(current.get() instanceof BatchAddPerson);
			// The row's Position lists that organisation's positions, with no box; a touch picks one.
			rows = (ListView) current.get().findViewById(R.id.list);
			ScreensTest.touch(rows.getChildAt(i - rows.getFirstVisiblePosition()).findViewById(R.id.position_item));
			assertTrue(waitFor(SelectEntityList.class, 20));
			tick(6);
			ScreensTest.assertShown(current.get(), "people-by-hand-positions-" + i);
			View position = PushChannelJobTest.rowWith(screen(), people[i][3]);
			assertFalse(position.findViewById(R.id.check).isShown());
			ScreensTest.touch(position);
			tick(6);
			assertTrue(current.get() instanceof BatchAddPerson);
		}
		ListView rows = (ListView) current.get().findViewById(R.id.list);
		rows.setSelection(0);
		tick(2);
		ScreensTest.assertShown(current.get(), "people-by-hand-each-organisation");
		List<String> form = texts(rows);
		assertTrue(form.toString(), form.indexOf("Sales") < form.indexOf("Pat Sales") && form.indexOf("Pat Sales") < form.indexOf("Trainee")
				&& form.indexOf("Trainee") < form.indexOf("Support") && form.indexOf("Support") < form.indexOf("Lee Support")
				&& form.indexOf("Lee Support") < form.indexOf("Support agent"));
		ScreensTest.touch(current.get(), R.id.title_right_btn);
		tick(16);
		assertEquals(current.get().getString(R.string.action_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(current.get() instanceof IndexV2);
		// Each row of the list shows the position picked; each is listed among the members of the
		// organisation chosen on its row, and not of the other.
		ListView contacts = (ListView) PushChannelJobTest.rowWith(screen(), "Alex Demo").getParent();
		contacts.setSelection(contacts.getCount() - 1);
		tick(2);
		ScreensTest.assertShown(current.get(), "people-by-hand-positions");
		for (String[] person : people) {
			assertTrue(texts(PushChannelJobTest.rowWith(contacts, person[1])).contains(person[3]));
		}
		contacts.setSelection(0);
		tick(2);
		ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Organizations"));
		assertTrue(waitFor(ViewContactList.class, 20));
		tick(6);
		for (int i = 0; i < people.length; i++) {
			ScreensTest.touch(PushChannelJobTest.rowWith(screen(), people[i][2]));
			assertTrue(waitFor(ContactInfo.class, 20));
			tick(6);
			ScreensTest.assertShown(current.get(), "members-of-" + people[i][2]);
			List<String> members = texts(shown(screen(), R.id.members));
			assertTrue(members.toString(), members.contains(people[i][1]) && !members.contains(people[1 - i][1]));
			ScreensTest.touch(current.get(), R.id.title_left_img_btn);
			tick(6);
		}
	}

	/** The shown text view of a screen that reads the text. */
	private static View text(View root, String text) {
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>(java.util.Collections.singleton(root));
		while (!views.isEmpty()) {
			View v = views.pop();
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				views.add(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}
}
