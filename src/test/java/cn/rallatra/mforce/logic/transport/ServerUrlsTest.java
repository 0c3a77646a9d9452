package cn.rallatra.mforce.logic.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.OneShotServer;
import cn.rallatra.mforce.logic.UserInfo;

/**
 * URLs built from the servers of the login answer, as the UI process gets them: the service sends
 * UserInfo as a parcel and reading it back makes it the shared instance.
 */
@RunWith(MForceTestRunner.class)
public class ServerUrlsTest {

	/**
	 * Calling backEnd() starts the base server. Its URL is the fallback whenever the login gave no
	 * server.
	 */
	private static final String BASE = OneShotServer.backEnd().url();

	/** Writes a parcel in the service's field order and reads it back through UserInfo.CREATOR. */
	private static void receiveUser(String fileServer, String businessServer) {
		// The order of the strings must match UserInfo's parcel reading. The 4th becomes the token
		// (phone), the 6th the file server and the 7th the business server.
		Parcel p = Parcel.obtain();
		for (String s : new String[] {"7", "alice", null, "tok", "tcp://chan:1883", fileServer, businessServer,
				"ua", "sig"}) {
			p.writeString(s);
		}
		p.writeInt(3);
		p.writeString("900");
		p.setDataPosition(0);
		// Reading the parcel replaces the shared UserInfo instance. The returned object itself is
		// not needed.
		UserInfo.CREATOR.createFromParcel(p);
		p.recycle();
	}

	@After
	public void clear() {
		// Runs after each test and clears both servers, so the next test does not inherit them.
		receiveUser(null, null);
	}

	@Test
	public void loginServersDecideBusinessAndFileUrls() {
		receiveUser("http://files.example:81/f", "http://biz.example:82");
		assertEquals("tok", UserInfo.getInstance().getPhone());
		assertEquals("http://biz.example:82/rest/message/list.json", ServerUrls.buildPathUrl("/rest/message/list.json"));
		assertEquals("http://biz.example:82/rest/message/readedUsers/m1.json",
				ServerUrls.formatServiceUrl("/rest/message/readedUsers/%s.json", "m1"));
		assertEquals("http://files.example:81/f/a/b.jpg", ServerUrls.resolveUrl("a/b.jpg"));
		// An absolute URL is returned unchanged.
		assertEquals("http://other/x.jpg", ServerUrls.resolveUrl("http://other/x.jpg"));
		assertEquals("http://files.example:81/f/a.jpg?thumb", ServerUrls.getThumbnailUrl("a.jpg"));
		assertEquals("http://files.example:81/f/upload.json", ServerUrls.getUploadUrl());
		assertEquals("http://files.example:81/f/upload.json?original", ServerUrls.getUploadOriginalUrl());
		// Only URLs under the login's file server count as local.
		assertTrue(ServerUrls.isLocalUrl("http://files.example:81/f/a.jpg"));
		assertFalse(ServerUrls.isLocalUrl("http://other/x.jpg"));
	}

	@Test
	public void withoutLoginServersTheBaseServerAnswers() {
		// A null file server and a blank business server both fall back to the base server. File
		// URLs then go under BASE + "/rest/file/".
		receiveUser(null, " ");
		assertEquals(BASE + "/rest/message/list.json", ServerUrls.buildPathUrl("/rest/message/list.json"));
		assertEquals(BASE + "/rest/file/a.jpg", ServerUrls.resolveUrl("a.jpg"));
		assertEquals(BASE + "/rest/file/a.jpg?thumb", ServerUrls.getThumbnailUrl("a.jpg"));
		assertEquals(BASE + "/rest/file/upload.json", ServerUrls.getUploadUrl());
		// File URLs of the base server are not local.
		assertFalse(ServerUrls.isLocalUrl(BASE + "/rest/file/a.jpg"));
	}
}
