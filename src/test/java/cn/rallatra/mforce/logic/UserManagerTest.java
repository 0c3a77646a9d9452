package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.OneShotServer;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.StringCipher;
import cn.rallatra.mforce.logic.db.User;
import cn.rallatra.mforce.logic.transport.ServerUrls;

/** Login against the back end on this machine: the signed request, what the answer leaves behind. */
@RunWith(MForceTestRunner.class)
public class UserManagerTest {

	private static final OneShotServer BACK_END = OneShotServer.backEnd();
	/**
	 * Fixed so that the ClientId header and the device identifier fallback are predictable.
	 */
	private static final String ANDROID_ID = "5f1e2d3c4b5a6978";

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// Set before each test because getDeviceIdentifier falls back to this value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	/**
	 * The id goes in as a quoted string in userData and as a bare number in userInfo. useStep is
	 * left out entirely when null.
	 */
	private static String answer(int code, String id, String useStep, String signature) {
		return "{\"code\":" + code + ",\"msg\":\"m\",\"userData\":{\"tokenId\":\"tok-9\",\"id\":\"" + id + "\""
				+ (useStep == null ? "" : ",\"useStep\":\"" + useStep + "\"")
				+ ",\"userInfo\":{\"id\":" + id + ",\"name\":\"Alice\",\"signature\":\"" + signature + "\",\"role\":\"3\",\"companyId\":900},"
				+ "\"channelServer\":{\"protocol\":\"socket\",\"uri\":\"chan.example:1883\"},"
				+ "\"fileServer\":{\"protocol\":\"HTTP\",\"uri\":\"files.example:81/f\"},"
				+ "\"businessServer\":{\"protocol\":\"http\",\"uri\":\"biz.example:82\"}}}";
	}

	private Result login(String account, String answer) throws Exception {
		BACK_END.answerJson("/rest/aas/auth.json", answer);
		return new UserManager(app).login(null, account, "s3cret", 0, null, null, null);
	}

	/**
	 * Matches only a line that follows a CRLF, so the request line never counts. The value starts
	 * after CRLF, the name and ": ", which is name.length() + 4 characters. For "Date" it starts 8
	 * characters after the match. Gives null when the header is absent.
	 */
	private static String header(String request, String name) {
		int at = request.indexOf("\r\n" + name + ": ");
		return at < 0 ? null : request.substring(at + name.length() + 4, request.indexOf("\r\n", at + 2));
	}

	@Test
	public void loginSignsTheRequestAndKeepsTheServersOfTheAnswer() throws Exception {
		assertEquals(BACK_END.url() + "/rest/aas/auth.json", ServerUrls.authUrl);
		Result result = login("alice", answer(1, "7", null, "hi"));
		String seen = BACK_END.request();
		assertTrue(seen, seen.startsWith("GET /rest/aas/auth.json "));
		// The expected Authorization value is "account:" followed by the Base64 HMAC-SHA1, keyed
		// by the password, of the password, a newline and the request's own Date header.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("s3cret".getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.getEncoder().encodeToString(
				mac.doFinal(("s3cret\n" + header(seen, "Date")).getBytes("UTF-8")));
		assertEquals("alice:" + signature, header(seen, "Authorization"));
		assertEquals("A-" + ANDROID_ID + "(soldalix.mforce)", header(seen, "ClientId"));
		assertEquals("1", header(seen, "userinit"));

		assertEquals(1, result.getErrorCode());
		UserInfo user = UserInfo.getInstance();
		assertEquals("7", user.getUserId());
		assertEquals("tok-9", user.getPhone());
		assertEquals("tcp://chan.example:1883", user.getEmail());
		assertEquals("http://files.example:81/f", user.getAvatarUrl());
		assertEquals("http://biz.example:82", user.getAddress());
		assertFalse(UserManager.needsUpdate(app, "7"));

		// the next start: the stored account gives the same user back
		LoginAccount stored = LoginAccount.findLastLogin(app);
		assertEquals("alice", stored.getAccountName());
		// The stored password must differ from the typed one and decode back to it.
		assertFalse("s3cret".equals(stored.getPassword()));
		assertEquals("s3cret", StringCipher.decode(stored.getPassword()));
		// Cleared first, so the values seen after restore can only come from the stored account.
		UserManager.clearUserInfo();
		assertNull(user.getAddress());
		assertTrue(UserManager.restoreUserInfo(app));
		assertEquals("tok-9", user.getPhone());
		assertEquals("tcp://chan.example:1883", user.getEmail());
		assertEquals("http://biz.example:82", user.getAddress());
	}

	@Test
	public void refusedOrUnfinishedLoginKeepsNothing() throws Exception {
		String before = UserInfo.getInstance().getAddress();
		// A 1003 answer gives error code 0, and a useStep of "2" gives 2. Neither one replaces the
		// servers or stores the account or the user.
		assertEquals(0, login("bob", answer(1003, "8", null, "hi")).getErrorCode());
		assertEquals(2, login("bob", answer(1, "8", "2", "hi")).getErrorCode());
		assertEquals(before, UserInfo.getInstance().getAddress());
		assertNull(LoginAccount.find(app, "bob", "8"));
		assertFalse(User.exists(app, "8"));
	}

	@Test
	public void profileWithoutSignatureAsksForAnUpdate() throws Exception {
		// An empty signature in the profile makes needsUpdate true for that user.
		assertEquals(1, login("carol", answer(1, "9", null, "")).getErrorCode());
		assertTrue(UserManager.needsUpdate(app, "9"));
	}

	@Test
	public void deviceIdentifierFallsBackToAndroidId() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860123456789012");
		assertEquals("860123456789012", UserManager.getDeviceIdentifier(app));
		// A device id made only of zeros counts as absent, just as null does, and the ANDROID_ID
		// is used instead.
		shadowOf(phone).setDeviceId("0000000000");
		assertEquals(ANDROID_ID, UserManager.getDeviceIdentifier(app));
		shadowOf(phone).setDeviceId(null);
		assertEquals(ANDROID_ID, UserManager.getDeviceIdentifier(app));
	}
}
