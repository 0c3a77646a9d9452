package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.ModifyPassword;
import cn.rallatra.mforce.ui.ResetPassword;
import cn.rallatra.mforce.ui.SelectIdentityList;
import cn.rallatra.mforce.ui.view.ClearableEditView;
import cn.soldalix.mforce.R;

/**
 * The account jobs that start on the Login screen: choosing one of an account's identities, the
 * forced password change, and the forgotten password, against the stand-in's accounts.
 */
public class AccountJobTest extends JobTest {

	@Test
	public void theIdentityAccountChoosesItsSecondIdentityAndReachesHome() throws Exception {
		ListView list = identitiesOfMulti();
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(waitFor(IndexV2.class, 120));
		assertEquals("1006", UserInfo.getInstance().getUserId());
	}

	/** multi logs in on Login: the identities its login answer lists. */
	private ListView identitiesOfMulti() throws Exception {
		Activity login = openLogin();
		type(login, R.id.login_account_name, "multi");
		type(login, R.id.login_password, "multi1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(SelectIdentityList.class, 80));
		tick(2);
		return (ListView) shown(current.get(), R.id.list);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void multiSwitchesFromSalesToSupportInSettings() throws Exception {
		ListView list = identitiesOfMulti();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(waitFor(IndexV2.class, 120));
		tick(40);
		list = openSwitchIdentity();
		shoot(current.get(), "switch-identity");
		assertEquals(Arrays.asList("Current identity", "Sales", "Sales rep", "Example Trading Co.", "Other identities",
				"Support", "Support rep", "Example Trading Co."), texts(list).subList(0, 8));
		View support = PushChannelJobTest.rowWith(list, "Support");
		list.performItemClick(support, 3, 3);
		assertTrue(waitFor(IndexV2.class, 80));
		tick(40);
		// home as Support: Switch identity now shows Support as the current identity
		list = openSwitchIdentity();
		shoot(current.get(), "switched-identity");
		assertEquals(Arrays.asList("Current identity", "Support", "Support rep"), texts(list).subList(0, 3));
	}

	/** Settings from the home menu, then its Switch identity: the identities listed. */
	private ListView openSwitchIdentity() throws Exception {
		IndexV2 home = (IndexV2) current.get();
		openMenuEntry(home, "Settings");
		tick(8);
		shown(home, R.id.switch_identity).performClick();
		assertTrue(waitFor(SelectIdentityList.class, 20));
		tick(20);
		return (ListView) shown(current.get(), R.id.list);
	}

	@Test
	public void theMustChangeAccountSetsANewPasswordAndLogsInWithIt() throws Exception {
		Activity login = openLogin();
		ActivityController<? extends Activity> loginScreen = current;
		type(login, R.id.login_account_name, "mustchange");
		type(login, R.id.login_password, "first1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(ModifyPassword.class, 80));
		Activity modify = current.get();
		typeIn(modify, R.id.new_pwd, "Casey2027x");
		typeIn(modify, R.id.confirm_new_pwd, "Casey2027x");
		shown(modify, R.id.title_right_btn).performClick();
		assertTrue(until(() -> modify.isFinishing(), 80));
		assertEquals(modify.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, standIn("/standin/login-check/mustchange/Casey2027x"));

		// Back on Login, which stayed open underneath.
		current = loginScreen;
		type(login, R.id.login_password, "Casey2027x");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		assertEquals("1007", UserInfo.getInstance().getUserId());
	}

	@Test
	public void forgotPasswordWithTheCodeSetsANewPasswordAndAWrongCodeIsRefused() throws Exception {
		Activity login = openLogin();
		ActivityController<? extends Activity> loginScreen = current;
		login.findViewById(R.id.experience).performClick();
		assertTrue(waitFor(ResetPassword.class, 20));
		Activity reset = current.get();
		typeIn(reset, R.id.register_mobile, "13800000002");
		shown(reset, R.id.get_code).performClick();
		String code = AccountSetupJobTest.waitForCode("13800000002");

		typeIn(reset, R.id.input_code, "000000".equals(code) ? "111111" : "000000");
		shown(reset, R.id.title_right_btn).performClick();
		assertTrue(until(() -> reset.getString(R.string.reset_pwd_fail_get_code)
				.equals(ShadowToast.getTextOfLatestToast()), 80));

		typeIn(reset, R.id.input_code, code);
		shown(reset, R.id.title_right_btn).performClick();
		assertTrue(until(() -> reset.getString(R.string.reset_pwd_verify_success)
				.equals(ShadowToast.getTextOfLatestToast()), 80));
		typeIn(reset, R.id.new_pwd, "Sammy2027x");
		typeIn(reset, R.id.confirm_new_pwd, "Sammy2027x");
		shown(reset, R.id.title_right_btn).performClick();
		assertTrue(until(() -> reset.isFinishing(), 80));
		assertEquals(Boolean.TRUE, standIn("/standin/login-check/sam/Sammy2027x"));

		current = loginScreen;
		type(login, R.id.login_account_name, "sam");
		type(login, R.id.login_password, "Sammy2027x");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		assertEquals("1002", UserInfo.getInstance().getUserId());
	}

	@Test
	public void forgotPasswordOfAShortEmailAccountChecksItsCode() throws Exception {
		openLogin().findViewById(R.id.experience).performClick();
		assertTrue(waitFor(ResetPassword.class, 20));
		Activity reset = current.get();
		typeIn(reset, R.id.register_mobile, "al@ex.cn");
		typeIn(reset, R.id.input_code, "123456");
		shown(reset, R.id.title_right_btn).performClick();
		// not refused as a mobile number: the stand-in checks the code (a wrong one here)
		assertTrue(until(() -> reset.getString(R.string.reset_pwd_fail_get_code)
				.equals(ShadowToast.getTextOfLatestToast()), 80));
	}

	// ---- helpers --------------------------------------------------------------------------

	/** Runs the app until the condition holds, at most the given quarter seconds. */
	private boolean until(Callable<Boolean> condition, int ticks) throws Exception {
		for (int i = 0; i < ticks && !condition.call(); i++) {
			AppStart.Device.tick(org.robolectric.RuntimeEnvironment.getApplication());
		}
		return condition.call();
	}

	/** The first view of that id that the user sees (hidden fragments keep theirs). */
	static View shown(Activity screen, int id) {
		return shown(screen.getWindow().getDecorView(), id);
	}

	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the field of that id: an EditText, a ClearableEditView or an included field. */
	static void typeIn(Activity screen, int id, String text) {
		View field = shown(screen, id);
		if (field instanceof ClearableEditView) {
			field = ((ClearableEditView) field).getEditText();
		} else if (!(field instanceof EditText)) {
			field = field.findViewById(R.id.text);
		}
		((EditText) field).setText(text);
	}

	/** A stand-in look-up of the tests' own (no token): the answer's "ok", or the JSON text. */
	static Object standIn(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mforce.baseUrl") + path).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Matcher ok = Pattern.compile("\"ok\"\\s*:\\s*(true|false)").matcher(body);
		return ok.find() ? Boolean.valueOf(ok.group(1)) : body;
	}
}
