package cn.rallatra.mforce.logic.transport.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonObject;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.OneShotServer;
import cn.rallatra.mforce.logic.HttpRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Messages posted to the business server named at login, and its JSON answers read back (plain,
 * gzip found by its magic bytes or by header, broken, refused).
 */
@RunWith(MForceTestRunner.class)
public class HttpMqttRequestorTest {

	static {
		// Starts the shared back end when this class loads, before any test runs.
		OneShotServer.backEnd();
	}

	private OneShotServer server;

	/** The service hands the UI the user as a parcel: token in phone, agent in realName, servers. */
	private static void receiveUser(String businessServer) {
		Parcel p = Parcel.obtain();
		// The 4th string is the token and the 8th the agent. They come back as the tokenId and
		// ClientId headers. The 7th is the business server the requests go to.
		for (String s : new String[] {"7", "alice", null, "tok-1", null, null, businessServer, "A-dev(x)", null}) {
			p.writeString(s);
		}
		p.writeInt(0);
		p.writeString(null);
		p.setDataPosition(0);
		UserInfo.CREATOR.createFromParcel(p);
		p.recycle();
	}

	@Before
	public void start() {
		server = new OneShotServer();
		// Each test has its own server, named as the business server.
		receiveUser(server.url());
	}

	@After
	public void stop() {
		// Clears the business server so that later tests fall back to the base server.
		receiveUser(null);
	}

	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}

	/** As UserInitTask and MessageSender2 send: the message's JSON rides in the DownloadRequest. */
	private static Result send(int which, MqttMessage msg) {
		DownloadRequest data = new DownloadRequest();
		// The save path carries the JSON that goes out as the POST body.
		data.setSavePath(msg.toJsonLenient());
		data.setBody(msg);
		Request request = new Request();
		// The id picks the endpoint: 0 publish, 1 userinit, 3 list and 5 readedUsers, going by
		// these tests.
		request.setId(which);
		request.setData(data);
		return new HttpMqttRequestor().execute(request);
	}

	private static JsonObject body(Result result) {
		return (JsonObject) ((ParsedResponse) result.getData()).getBody();
	}

	@Test
	public void publishPostsMessageWithUserHeadersAndReadsGzipFoundByMagic() throws Exception {
		String answer = "{\"code\":1,\"msg\":\"好\"}";
		// A gzip body with no Content-Encoding header, which must be recognised by its magic
		// bytes.
		server.answer("/rest/message/publish.json", "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n", gzip(answer));
		MqttMessage msg = new MqttMessage();
		msg.setRefId("r-1");
		msg.setContent("hello <b>");
		Result result = send(0, msg);

		String seen = server.request();
		assertTrue(seen, seen.startsWith("POST /rest/message/publish.json HTTP/1.1\r\n"));
		assertTrue(seen, seen.contains("\r\ntokenId: tok-1\r\n"));
		assertTrue(seen, seen.contains("\r\nClientId: A-dev(x)\r\n"));
		assertTrue(seen, seen.contains("application/json"));
		// The body sent is exactly the message's lenient JSON.
		assertTrue(seen, seen.endsWith("\r\n\r\n" + msg.toJsonLenient()));
		// Status 2 is success.
		assertEquals(2, result.getStatus());
		assertEquals(1, body(result).get("code").getAsInt());
		assertEquals("好", body(result).get("msg").getAsString());
		// Counts the inflated bytes, not the chars. The answer has 20 chars, but 好 takes 3 bytes
		// in UTF-8, which makes 22 bytes.
		assertEquals(answer.getBytes("UTF-8").length, ((ParsedResponse) result.getData()).getBytesRead());
	}

	@Test
	public void declaredGzipIsInflatedAndErrorCodesComeThrough() throws Exception {
		server.answer("/rest/message/list.json", "HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\n", gzip("{\"code\":1003,\"msg\":\"no\"}"));
		Result result = send(3, new MqttMessage());
		assertTrue(server.request().startsWith("POST /rest/message/list.json "));
		// An error code in the body still gives status 2. The code is read from the body.
		assertEquals(2, result.getStatus());
		assertEquals(1003, body(result).get("code").getAsInt());
	}

	@Test
	public void nonObjectAnswerGivesZeroAndServerErrorLeavesNoData() throws Exception {
		server.answerJson("/rest/message/userinit.json", "[1,2]");
		// A JSON array instead of an object gives status 0.
		assertEquals(0, send(1, new MqttMessage()).getStatus());
		assertTrue(server.request().startsWith("POST /rest/message/userinit.json "));

		// HTTP 500 gives status 1 and an HttpResult that carries 500 and no data, even though the
		// body is JSON.
		server.answer("/rest/message/userinit.json", "HTTP/1.1 500 Server Error\r\n", "{\"code\":1}".getBytes("UTF-8"));
		Result failed = send(1, new MqttMessage());
		assertEquals(1, failed.getStatus());
		assertEquals(500, ((cn.rallatra.android.framework.http.HttpResult) failed).getHttpStatus());
		assertNull(failed.getData());
	}

	@Test
	public void readReceiptQueryIsAGetWithTimestamp() throws Exception {
		server.answerJson("/rest/message/readedUsers/m9.json?ts=100", "{\"code\":1}");
		Bundle bundle = new Bundle();
		bundle.putString("msg_id", "m9");
		bundle.putString("timestamp", "100");
		// buildRequest with id 5 takes the message id and timestamp from the bundle and turns them
		// into the path and ?ts.
		Request request = HttpRequestManager.buildRequest(5, bundle, "s", "u");
		assertEquals(2, new HttpMqttRequestor().execute(request).getStatus());
		assertTrue(server.request().startsWith("GET /rest/message/readedUsers/m9.json?ts=100 HTTP/1.1\r\n"));
	}
}
