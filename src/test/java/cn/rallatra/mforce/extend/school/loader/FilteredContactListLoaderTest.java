package cn.rallatra.mforce.extend.school.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.CpUris;

/**
 * A school's parents split into those who opened the app (they carry an o_vcard property) and
 * those who did not, as the school's opened / not-opened lists load them.
 */
@RunWith(MForceTestRunner.class)
public class FilteredContactListLoaderTest {

	private static void contact(ContentResolver r, String id, int type, String org, String status) {
		ContentValues v = new ContentValues();
		v.put("userId", "u1");
		v.put("contactId", id);
		v.put("name", "N-" + id);
		v.put("quanPin", id);
		v.put("type", type);
		v.put("orgId", org);
		v.put("mobile", "139" + id);
		v.put("status", status);
		r.insert(ContactUris.contactUri, v);
	}

	private static List<String> names(Object contacts) {
		List<String> out = new ArrayList<String>();
		for (Contact c : (List<Contact>) contacts) {
			out.add(c.getContactId() + ":" + c.getName());
		}
		return out;
	}

	@Test
	public void parentsOfTheSchoolAreSplitByWhetherTheyOpenedTheApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver r = context.getContentResolver();
		// c1 and c2 are type 10 contacts in s1 and s2. The type 13 rows hang under them through
		// orgId.
		contact(r, "c1", 10, "s1", "1");
		contact(r, "c2", 10, "s2", "1");
		contact(r, "pa", 13, "c1", "1");
		contact(r, "pb", 13, "c1", "1");
		// pc has status "d" and shows in neither list.
		contact(r, "pc", 13, "c1", "d");
		// pd hangs under c2, which is in s2, so its o_vcard property does not bring it into s1's
		// lists.
		contact(r, "pd", 13, "c2", "1");
		contact(r, "pe", 13, "c1", "1");
		for (String id : new String[] {"pa", "pd", "pe"}) {
			ContentValues v = new ContentValues();
			v.put("userId", "u1");
			v.put("contactId", id);
			v.put("propertyId", "v-" + id);
			v.put("key", "o_vcard");
			v.put("value", "1");
			// pe's property has status "0", so pe counts as not opened.
			v.put("status", "pe".equals(id) ? "0" : "1");
			r.insert(CpUris.cpUri, v);
		}

		// Only pa is both in s1 and holds a status "1" o_vcard.
		assertEquals("[pa:N-pa]", names(new FilteredContactListLoader(context, "s1", "u1", "13", "School").loadInBackground()).toString());
		assertEquals("[pb:N-pb, pe:N-pe]", names(new BasicContactListLoader(context, "s1", "u1", "13").loadInBackground()).toString());

		// A parent account (role 13) does not see other parents' names or numbers.
		Field role = UserInfo.class.getDeclaredField("age");
		role.setAccessible(true);
		int before = role.getInt(UserInfo.getInstance());
		role.setInt(UserInfo.getInstance(), 13);
		try {
			List<Contact> opened = (List<Contact>) new FilteredContactListLoader(context, "s1", "u1", "13", "School").loadInBackground();
			assertEquals(1, opened.size());
			// For a role 13 viewer, the opened parent's name and mobile come back null.
			assertNull(opened.get(0).getName());
			assertNull(opened.get(0).getMobile());
		} finally {
			role.setInt(UserInfo.getInstance(), before);
		}
	}
}
