package cn.rallatra.mforce;

import static cn.rallatra.mforce.AccountJobTest.shown;
import static cn.rallatra.mforce.AccountJobTest.standIn;
import static cn.rallatra.mforce.AccountJobTest.typeIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.Experience;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.Register;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.soldalix.mforce.R;

/**
 * The jobs that make or complete an account: register a company, a trial login, the first-run
 * account setup, and checking a new login mobile.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSetupJobTest extends JobTest {

	@Test
	public void registerWithANewMobileReachesAccountSetupAndAfterARestartThatAccountLogsIn() throws Exception {
		// A device where nobody has signed in since the app started.
		UserManager.clearUserInfo();
		openLogin().findViewById(R.id.register).performClick();
		assertTrue(waitFor(Register.class, 20));
		Activity register = current.get();
		typeIn(register, R.id.login_account, "13900000009");
		shown(register, R.id.get_code).performClick();
		typeIn(register, R.id.input_code, waitForCode("13900000009"));
		shown(register, R.id.title_right_btn).performClick();
		assertTrue(until(() -> shown(register, R.id.password) != null, 80));

		typeIn(register, R.id.password, "Pat2027xy");
		typeIn(register, R.id.confirm_password, "Pat2027xy");
		shown(register, R.id.title_right_btn).performClick();
		assertTrue(until(() -> shown(register, R.id.avatar_grid) != null, 20));
		typeIn(register, R.id.name, "Pat Person");
		GridView avatars = (GridView) shown(register, R.id.avatar_grid);
		assertEquals(8, avatars.getAdapter().getCount());
		cn.rallatra.mforce.ui.ScreensTest.touch(avatars.getChildAt(2));
		tick(1);
		shown(register, R.id.title_right_btn).performClick();
		assertTrue(until(() -> shown(register, R.id.short_name) != null, 20));
		typeIn(register, R.id.short_name, "PatCo");
		typeIn(register, R.id.full_name, "Pat Trading Ltd");
		shown(register, R.id.title_right_btn).performClick();
		assertTrue(waitFor(AccountInitialization.class, 120));
		String user = (String) standIn("/standin/users/13900000009");
		assertTrue(user, user.contains("Pat Person") && user.contains("def_13_2"));

		// Account setup: the apps (none picked), then the organisations, then Done.
		Activity setup = current.get();
		tick(8);
		shoot(setup, "register-account-setup");
		shown(setup, R.id.title_right_btn).performClick();
		assertTrue(until(() -> shown(setup, R.id.add) != null, 40));
		shown(setup, R.id.title_right_btn).performClick();
		tick(20);
		// Nobody signed in: the setup closes and the app opens nothing after it.
		assertTrue(setup.isFinishing());
		assertTrue(current.get() == setup);

		// The app starts again: Login, where the new account signs in as any other.
		current = SignInJobTest.newStart();
		assertTrue(waitFor(Login.class, 40));
		Activity login = current.get();
		type(login, R.id.login_account_name, "13900000009");
		type(login, R.id.login_password, "Pat2027xy");
		shoot(login, "register-restart-login");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		tick(20);
		assertTrue(current.get() instanceof IndexV2 && !current.get().isFinishing());
		assertEquals("13900000009", UserInfo.getInstance().getToken());
	}

	@Test
	public void theTrialListShowsTheDemosOneLogsInAndSignsOutBackToTheList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.Device.prepare(app);
		current = AppStart.Device.start(new Intent(app, Experience.class));
		tick(20);
		ListView list = (ListView) shown(current.get(), R.id.list);
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("Office demo", "School demo")));
		shoot(current.get(), "trial-list");
		list.performItemClick(list.getChildAt(1), 1, 501);
		assertTrue(waitFor(IndexV2.class, 120));
		assertTrue(texts(current.get().getWindow().getDecorView()).contains(app.getString(R.string.message_center_title)));

		SignInJobTest.signOutFromTheMenu((IndexV2) current.get());
		assertTrue(waitFor(Experience.class, 40));
		tick(8);
		shoot(current.get(), "trial-signed-out");
		assertTrue(texts(shown(current.get(), R.id.list)).containsAll(java.util.Arrays.asList("Office demo", "School demo")));
		assertFalse(LoginAccount.hasSignedInAccount(app));
	}

	@Test
	public void newbieEntersANameAndPictureAndReachesHomeAndDemosDeviceShowsThatPicture() throws Exception {
		// The device has its SD card in, so the app shows pictures (FileUtil.isSdCardMounted).
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity login = openLogin();
		type(login, R.id.login_account_name, "newbie");
		type(login, R.id.login_password, "newbie1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(AccountInitialization.class, 120));
		tick(4);
		Activity setup = current.get();
		// The name of the login answer is shown.
		assertEquals("Nico New", ((EditText) shown(setup, R.id.name)).getText().toString());
		typeIn(setup, R.id.name, "Nico Newton");
		GridView avatars = (GridView) shown(setup, R.id.avatar_grid);
		cn.rallatra.mforce.ui.ScreensTest.touch(avatars.getChildAt(3));
		tick(1);
		shoot(setup, "account-setup");
		shown(setup, R.id.title_right_btn).performClick();
		assertTrue(waitFor(IndexV2.class, 120));

		String user = (String) standIn("/standin/users/newbie");
		assertTrue(user, user.contains("Nico Newton") && user.contains("def_13_3"));

		// Demo's device (once the stand-in has dropped Nico's session): Sales' members show Nico with that picture.
		final int logged = Files.readAllBytes(Paths.get("target/backend.log")).length;
		SignInJobTest.signOutFromTheMenu((IndexV2) current.get());
		assertTrue(waitFor(Login.class, 40));
		tickUntil(() -> new String(Files.readAllBytes(Paths.get("target/backend.log")), "UTF-8").indexOf(" dropped", logged) >= 0, 100);
		type(current.get(), R.id.login_account_name, "demo");
		type(current.get(), R.id.login_password, "demo1234");
		cn.rallatra.mforce.ui.ScreensTest.touch(current.get(), R.id.login);
		assertTrue(waitFor(IndexV2.class, 120));
		tick(40);
		cn.rallatra.mforce.ui.ScreensTest.touch(current.get(), R.id.title_left_img_btn);
		tick(2);
		for (String entry : new String[] {"Contacts", "Organisations", "Sales"}) {
			cn.rallatra.mforce.ui.ScreensTest.touch(textIn(current.get().getWindow().getDecorView(), entry));
			tick(20);
		}
		tick(20);
		shoot(current.get(), "built-in-picture-on-demos-device");
		android.widget.ImageView nico = iconOf(current.get().getWindow().getDecorView(), "Nico Newton");
		assertEquals(centre(setup.getDrawable(R.drawable.def_13_3), null), centre(nico.getDrawable(), nico));
	}

	@Test
	public void editLoginAccountChecksANewMobile() throws Exception {
		signIn("demo", "demo1234");
		Application app = RuntimeEnvironment.getApplication();
		// As the person editor opens it for the mobile row.
		current = AppStart.Device.start(EditLoginAccount.createMobileIntent(app, app.getString(R.string.login_mobile),
				"13800000001", app.getString(R.string.user_info_editor_mobile_hint), true));
		Activity edit = current.get();
		EditText field = ((CountEditTextView) shown(edit, R.id.edit)).getEditText();

		field.setText("13800000002");
		shown(edit, R.id.title_right_btn).performClick();
		assertTrue(until(() -> "This mobile number is already in use".equals(ShadowToast.getTextOfLatestToast()), 80));

		field.setText("13900000055");
		shown(edit, R.id.title_right_btn).performClick();
		assertTrue(until(() -> edit.isFinishing(), 80));
		assertEquals("13900000055", shadowOf(edit).getResultIntent().getStringExtra("text"));
	}

	// ---- helpers --------------------------------------------------------------------------

	/** The shown text view that reads the text. */
	private static android.view.View textIn(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = textIn(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The picture of the list's or grid's cell that shows the name. */
	private static android.widget.ImageView iconOf(android.view.View view, String name) {
		if (view instanceof android.widget.AdapterView) {
			for (int i = 0; i < ((android.widget.AdapterView<?>) view).getChildCount(); i++) {
				android.view.View cell = ((android.widget.AdapterView<?>) view).getChildAt(i);
				if (texts(cell).contains(name)) {
					return iconOf(cell, null);
				}
			}
		} else if (view instanceof android.widget.ImageView && name == null) {
			return (android.widget.ImageView) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.ImageView found = iconOf(((android.view.ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The colour at the centre of what the view shows, or of the drawable drawn at 28 px. */
	private static int centre(android.graphics.drawable.Drawable drawable, android.view.View view) {
		int width = view != null ? view.getWidth() : 28, height = view != null ? view.getHeight() : 28;
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		if (view != null) {
			view.draw(new android.graphics.Canvas(b));
		} else {
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new android.graphics.Canvas(b));
		}
		return b.getPixel(width / 2, height / 2);
	}

	private boolean until(Callable<Boolean> condition, int ticks) throws Exception {
		for (int i = 0; i < ticks && !condition.call(); i++) {
			AppStart.Device.tick(RuntimeEnvironment.getApplication());
		}
		return condition.call();
	}

	/** The verification code the stand-in made for that mobile, from its log. */
	static String waitForCode(String mobile) throws Exception {
		Pattern line = Pattern.compile("vcode " + mobile + " (\\d+)");
		String code = null;
		for (int i = 0; i < 80 && code == null; i++) {
			AppStart.Device.tick(RuntimeEnvironment.getApplication());
			for (String l : Files.readAllLines(Paths.get("target/backend.log"), StandardCharsets.UTF_8)) {
				Matcher m = line.matcher(l);
				if (m.find()) {
					code = m.group(1);
				}
			}
		}
		return code;
	}
}
