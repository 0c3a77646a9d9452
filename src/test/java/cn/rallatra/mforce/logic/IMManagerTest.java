package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.db.ImMessage;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.UnreadSession;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/** Chat messages as IMManager stores them: the server's answers, attachments and locations. */
@RunWith(MForceTestRunner.class)
public class IMManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private IMManager im;

	private String contactId;

	@Before
	public void session() {
		UserInfo.getInstance().setUserId("7");
		im = IMManager.getInstance(app);
		assertTrue(im.processRemoteMessage(MqttMessage.parse("{\"type\":\"3001\",\"appId\":515151,\"id\":\"s1\","
				+ "\"fromUserId\":\"8\",\"toUsers\":[{\"userId\":\"7\",\"userName\":\"Me\",\"userType\":\"1\"},"
				+ "{\"userId\":\"8\",\"userName\":\"Sam\",\"userType\":\"1\"}]}"), "7"));
		contactId = UnreadSession.getContactIdBySessionId(app, "s1", "7");
		assertNotNull(contactId);
	}

	/** The server's copy of an own message and a reply in one batch: both are kept. */
	@Test
	public void replyInTheBatchOfOwnAnswerIsKept() {
		String local = im.saveLocalMsgWithMedia("Hello", contactId, null, 0).getLabel();
		assertTrue(im.processRemoteMessage(MqttMessage.parse("{\"type\":\"3010\",\"mfAndroidContentMessageList\":["
				+ "{\"type\":\"3006\",\"appId\":515151,\"id\":\"m1\",\"parentId\":\"s1\",\"refId\":\"" + local + "\","
				+ "\"fromUserId\":\"7\",\"content\":\"Hello\",\"behaviorId\":\"b1\",\"extension\":\"x\"},"
				+ "{\"type\":\"3006\",\"appId\":515151,\"id\":\"m2\",\"parentId\":\"s1\",\"fromUserId\":\"8\","
				+ "\"content\":\"Got it\"}]}"), "7"));
		ImMessage own = ImMessage.findByMsgIdAndContact(app, "m1", contactId, "7");
		assertEquals(4, own.getStatus());
		assertEquals("3006", own.getMt());
		assertEquals("Got it", ImMessage.findByMsgIdAndContact(app, "m2", contactId, "7").getTextContent());
	}

	/** A picture is kept under the IM app, where the sender and the chat list look for it. */
	@Test
	public void pictureIsStoredUnderTheImApp() throws Exception {
		File picture = new File(app.getCacheDir(), "p.png");
		new FileOutputStream(picture).close();
		MsgFile file = IMManager.createMediaMessage(picture.getPath(), 0, 0, false);
		file.setUserId("7");
		String msgId = im.saveLocalMsgWithMedia(null, contactId, file, 1).getLabel();
		assertEquals(picture.getPath(), MsgFile.findByMsg(app, "515151", msgId, "7").get(0).getLocalUri());
	}

	/** A resent picture's attachment is kept under the user, where the sender looks for it. */
	@Test
	public void resentPictureIsStoredUnderTheUser() throws Exception {
		File picture = new File(app.getCacheDir(), "r.png");
		new FileOutputStream(picture).close();
		MsgFile file = IMManager.createMediaMessage(picture.getPath(), 0, 0, false);
		file.setUserId("7");
		String msgId = im.sendIMMsg(contactId, im.saveLocalMsgWithMedia(null, contactId, file, 1).getLabel()).getLabel();
		assertEquals(picture.getPath(), MsgFile.findByMsg(app, "515151", msgId, "7").get(0).getLocalUri());
	}

	/** A location's text holds longitude, latitude and address, as the sender and the list read it. */
	@Test
	public void locationTextSplitsIntoLongitudeLatitudeAddress() {
		assertArrayEquals(new String[] {"121.47", "31.23", "Harbour Road 1"},
				IMManager.splitChars(IMManager.formatTemplate("121.47", "31.23", "Harbour Road 1")));
		assertTrue(im.processRemoteMessage(MqttMessage.parse("{\"type\":\"3006\",\"appId\":515151,\"id\":\"m3\","
				+ "\"parentId\":\"s1\",\"fromUserId\":\"8\",\"position\":{\"longitude\":\"121.47\","
				+ "\"latitude\":\"31.23\",\"name\":\"Harbour Road 1\"}}"), "7"));
		assertEquals("121.47,31.23,Harbour Road 1",
				ImMessage.findByMsgIdAndContact(app, "m3", contactId, "7").getTextContent());
	}
}
