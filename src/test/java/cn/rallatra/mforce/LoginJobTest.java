package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.fragment.MenuFragment;
import cn.rallatra.mforce.ui.fragment.MessageCenterFragment;
import cn.soldalix.mforce.R;

/**
 * The login job as a user runs it: the app starts from its launcher, shows Login, the account is
 * checked by the back end's stand-in (stubs/backend) that mforce.baseUrl points at, and the home
 * screen shows the message centre and the menu with the user's apps.
 */
public class LoginJobTest extends JobTest {

	@Test
	public void rightPasswordReachesTheHomeScreenWithMessageCentreAndMenu() throws Exception {
		Activity login = openLogin();
		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		// Ten seconds for the traffic that starts with sign-in to be stored.
		tick(40);
		Application app = RuntimeEnvironment.getApplication();
		IndexV2 home = (IndexV2) current.get();
		Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertTrue(content instanceof MessageCenterFragment);
		assertTrue(texts(content).contains(home.getString(R.string.message_center_title)));
		// The message centre lists the demo user's chat with Sam (app 515151, from /rest/message/list.json).
		assertTrue(texts(content).contains("Sam Sample"));
		// The menu holds the demo user's apps (from /service/app/list.json) under their type.
		assertTrue(menu instanceof MenuFragment);
		assertTrue(texts(menu).containsAll(Arrays.asList("Office", "Notices", "Tasks")));

		// The start's traffic was stored: the apps with their behaviors, the company's contacts,
		// and the demo user's messages of both apps.
		String userId = UserInfo.getInstance().getUserId();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		// Every count is limited to the signed-in user's rows.
		assertEquals(13, count(db, "SELECT COUNT(*) FROM AppInfo WHERE userId=? AND behaviorId IS NOT NULL", userId));
		assertEquals(25, count(db, "SELECT COUNT(*) FROM AppBehavior WHERE userId=?", userId));
		assertEquals(4, count(db, "SELECT COUNT(*) FROM Contact WHERE userId=? AND type='1'", userId));
		assertEquals(3, count(db, "SELECT COUNT(*) FROM AppMsg WHERE userId=? AND msgId IN ('9001','9002','9003')", userId));
	}

	@Test
	public void wrongPasswordAndEmptyAccountShowTheAppsMessages() throws Exception {
		Activity login = openLogin();
		// An empty account is refused before any network call, so the toast is there without a
		// tick.
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.login_err_empty_account_name), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "wrong");
		login.findViewById(R.id.login).performClick();
		// Up to 80 ticks (20 seconds), using Device.tick directly so no started Activity is
		// followed and Login stays the screen under test.
		for (int i = 0; i < 80 && !login.getString(R.string.login_err_uncorrect_name_and_pwd)
				.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppStart.Device.tick(login.getApplication());
		}
		assertEquals(login.getString(R.string.login_err_uncorrect_name_and_pwd), ShadowToast.getTextOfLatestToast());
		// A refused login must not start any Activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
