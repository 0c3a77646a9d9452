package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.loader.MessageCountLoader;
import cn.rallatra.mforce.logic.transport.data.ContactUser;

/** The rules under the micro-app jobs that were mended: people pickers, unread counts, member roles. */
@RunWith(MForceTestRunner.class)
public class MicroAppFaultsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static List<String> ids(List<Contact> contacts) {
		List<String> ids = new ArrayList<String>();
		for (Contact c : contacts) {
			ids.add(c.getContactId());
		}
		return ids;
	}

	@Test
	public void aPickerLeavesOutOneOrSeveralPeople() {
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		// Three contacts of type 1, all for user u1.
		for (String id : new String[] {"c1", "c2", "c3"}) {
			db.execSQL("INSERT INTO Contact (contactId, name, type, status, userId) VALUES (?, ?, 1, '1', 'u1')",
					new Object[] {id, "Person " + id});
		}
		// One or several excluded ids are all left out. The assertion also compares order, so rows
		// must come back as inserted.
		assertEquals("[c2, c3]", ids(Contact.listContactsNoOrder(app, new int[] {1}, new String[] {"c1"}, "contactId", "u1")).toString());
		assertEquals("[c3]", ids(Contact.listContactsNoOrder(app, new int[] {1}, new String[] {"c1", "c2"}, "contactId", "u1")).toString());
	}

	@Test
	public void aListWindowWithoutMessageCountsItsUnreadItems() {
		// A top-level item (empty parent id) with local status -10 counts as unread.
		DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO AppMsg (appId, msgId, parentMsgId, localStatus, userId, type, fromUserId) "
				+ "VALUES ('2101', 'r1', '', -10, 'u1', '3001', 'u2')");
		// With a null message id, the loader counts unread items across the whole app for u1.
		assertEquals(Integer.valueOf(1), new MessageCountLoader(app, "2101", null, "u1").loadInBackground());
	}

	@Test
	public void aMembersRoleIsTheTypeTheAppGaveIt() {
		ContactUser to = new ContactUser();
		to.setType("to");
		to.setUserId("1002");
		MsgMember2 member = new MsgMember2();
		// The member takes the recipient's own type string as its role.
		AppMsgManager.fillRecord(to, member);
		assertEquals("to", member.getMemberType());
		assertEquals("1002", member.getMemberUserId());
	}
}
