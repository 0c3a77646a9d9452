package cn.rallatra.mforce.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;

/** Rows written and read through the app's provider and schema, with ? arguments. */
@RunWith(MForceTestRunner.class)
public class BaseDaoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private long insertUser(String userId, int accountType) {
		User user = new User();
		user.setUserId(userId);
		user.setName("Ann");
		user.setSignature("hello");
		user.setCompanyId("900");
		user.setAccountType(accountType);
		// Inserts the row and returns its row id, which must be above 0.
		return user.getRowId(app);
	}

	@Test
	public void rowWrittenThroughProviderReadsBackAndUpdates() {
		assertTrue(insertUser("dao-1", 2) > 0);
		User back = User.query(app, "dao-1");
		assertEquals("Ann", back.getName());
		assertEquals("hello", back.getSignature());
		assertEquals("900", User.queryCompanyId(app, "dao-1"));
		assertEquals(2, User.queryAccountType(app, "dao-1"));
		// A user with no row reads as account type 1.
		assertEquals(1, User.queryAccountType(app, "dao-none"));
		assertTrue(User.exists(app, "dao-1"));
		// The quoted text is matched literally as the userId, so no row is found.
		assertFalse(User.exists(app, "x' OR '1'='1"));
		assertNull(User.query(app, "dao-none"));

		// Returns the number of rows updated: 1 for a known user, 0 for an unknown one.
		assertEquals(1, User.setAlias(app, "3", "dao-1"));
		assertEquals(0, User.setAlias(app, "3", "dao-none"));
	}

	@Test
	public void inQueryOverNineHundredValuesGoesInBatches() {
		String[] ids = new String[1000];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = "batch-" + i;
		}
		// The rows at 0, 899, 900 and 999 straddle the 900-value batch boundary. Row 900 has
		// account type 1, so the accountType filter drops it.
		for (int i : new int[] {0, 899, 900, 999}) {
			insertUser(ids[i], i == 900 ? 1 : 2);
		}
		ArrayList<String> found = BaseDao.queryStringsIn(app, UserUris.uri, new String[] {"userId"}, "userId", ids,
				"accountType", "2");
		Collections.sort(found);
		assertEquals(Arrays.asList("batch-0", "batch-899", "batch-999"), found);
		// An empty id array gives null, not an empty list.
		assertNull(BaseDao.queryStringsIn(app, UserUris.uri, new String[] {"userId"}, "userId", new String[0],
				"accountType", "2"));
	}
}
