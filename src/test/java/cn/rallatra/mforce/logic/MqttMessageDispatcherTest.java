package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.db.AppMsg;

/** Pushed messages reaching the store that keeps them, and those left to the caller. */
@RunWith(MForceTestRunner.class)
public class MqttMessageDispatcherTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final MqttMessageDispatcher dispatcher = new MqttMessageDispatcher(app);

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	private int push(String type, String fromUserId) {
		// Topic u/7 with user 7: the message is stored for 7, not for the sender.
		return dispatcher.handleRemoteMessage("u/7", json("{\"type\":\"" + type + "\",\"appId\":1001,\"id\":\"disp-1\","
				+ "\"title\":\"Plan\",\"content\":\"hello\",\"fromUserId\":\"" + fromUserId + "\"}"), "7").getCode();
	}

	@Test
	public void appMessageIsCreatedRepliedToThenDeleted() {
		assertEquals(DispatchResult.CODE_STORED, push("1", "8"));
		assertTrue(AppMsg.hasMsgById(app, "disp-1", "1001", "7"));
		assertFalse(AppMsg.hasMsgById(app, "disp-1", "1001", "8"));
		assertEquals(1, MessageQueries.queryCount(app, "1001", "7"));

		// A reply with a parentId is stored, but the top-level count stays at 1.
		assertEquals(DispatchResult.CODE_STORED, dispatcher.handleRemoteMessage("u/7", json("{\"type\":\"3006\","
				+ "\"appId\":1001,\"id\":\"disp-r1\",\"parentId\":\"disp-1\",\"content\":\"ok\",\"fromUserId\":\"9\"}"),
				"7").getCode());
		assertTrue(AppMsg.hasMsgById(app, "disp-r1", "1001", "7"));
		assertEquals(1, MessageQueries.queryCount(app, "1001", "7"));

		// Type 3003 with the same id deletes the message, and the count drops to 0.
		assertEquals(DispatchResult.CODE_STORED, push("3003", "8"));
		assertFalse(AppMsg.hasMsgById(app, "disp-1", "1001", "7"));
		assertEquals(0, MessageQueries.queryCount(app, "1001", "7"));
	}

	@Test
	public void batchStoresEachListedMessage() {
		String item = "{\"type\":\"3001\",\"appId\":1003,\"title\":\"T\",\"fromUserId\":\"8\",\"id\":";
		// Type 3004 wraps a list, and each item is stored under its own id.
		assertEquals(DispatchResult.CODE_STORED, dispatcher.handleRemoteMessage("u/7", json("{\"type\":\"3004\",\"appId\":1003,"
				+ "\"mfAndroidContentMessageList\":[" + item + "\"b-1\"}," + item + "\"b-2\"}]}"), "7").getCode());
		assertTrue(AppMsg.hasMsgById(app, "b-1", "1003", "7"));
		assertTrue(AppMsg.hasMsgById(app, "b-2", "1003", "7"));
		assertEquals(2, MessageQueries.queryCount(app, "1003", "7"));
	}

	@Test
	public void kickOutNoUserNoSenderAndNoBody() {
		// Type 6 is left to the caller, unhandled.
		assertEquals(DispatchResult.CODE_UNHANDLED, dispatcher.handleRemoteMessage("t", json("{\"type\":\"6\"}"), "7").getCode());
		JsonObject msg = json("{\"type\":\"1\",\"appId\":1001,\"id\":\"disp-2\",\"fromUserId\":\"8\"}");
		// With no user, handleMessage reports a failure, while the strict variant with an empty
		// user reports an error.
		assertEquals(DispatchResult.CODE_FAILED, dispatcher.handleMessage(msg, null, 0, null).getCode());
		assertEquals(DispatchResult.CODE_ERROR, dispatcher.handleMessageStrict(msg, null, 0, "").getCode());
		// An empty sender fails.
		assertEquals(DispatchResult.CODE_FAILED, push("1", ""));
		// A null body gives an error result, not an exception.
		assertEquals(DispatchResult.CODE_ERROR, dispatcher.handleRemoteMessage("t", null, "7").getCode());
	}
}
