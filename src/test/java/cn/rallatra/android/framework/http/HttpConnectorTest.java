package cn.rallatra.android.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.rallatra.mforce.MForceTestRunner;

/** The status codes HttpConnector gives for each outcome, against sockets on this machine. */
@RunWith(MForceTestRunner.class)
public class HttpConnectorTest {

	private static HttpRequestInfo request(String url, String method) {
		HttpRequestInfo info = new HttpRequestInfo();
		info.setUrl(url);
		info.setMethod(method);
		return info;
	}

	/** Answers one connection with the given raw response, or holds it silent when null. */
	private static ServerSocket serveOnce(final String response) throws Exception {
		// Port 0 lets the system pick a free port, so tests never collide on a fixed one; callers
		// read it back with getLocalPort.
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					byte[] buf = new byte[4096];
					// The request is read before answering, so the response never arrives ahead of
					// it.
					in.read(buf);
					if (response == null) {
						// 3000 ms of silence is far longer than the 300 ms socket timeout the
						// read-timeout test sets, so the client gives up first.
						Thread.sleep(3000);
					} else {
						OutputStream out = s.getOutputStream();
						out.write(response.getBytes("UTF-8"));
						out.flush();
					}
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		return server;
	}

	@Test
	public void responseGivesStatusOneWithHttpCodeAndCallback() throws Exception {
		// Content-Length 4 matches the body "gone", and Connection: close lets the client stop
		// reading after it.
		ServerSocket server = serveOnce("HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\nConnection: close\r\n\r\ngone");
		final HttpResult[] seen = new HttpResult[1];
		// The lower-case "get" is expected to be accepted like GET.
		HttpResult result = HttpConnector.execute(request("http://127.0.0.1:" + server.getLocalPort() + "/x", "get"),
				new HttpResultCallback() {
					public void onResult(HttpResult r) {
						seen[0] = r;
					}
				});
		assertEquals(1, result.getStatus());
		assertEquals(404, result.getHttpStatus());
		assertEquals("gone", EntityUtils.toString(result.getResponse().getEntity()));
		assertSame(result, seen[0]);
		server.close();
	}

	@Test
	public void refusedConnectionGivesMinusOne() throws Exception {
		// Binding and then closing frees a port that nothing listens on, so the connect is
		// refused.
		ServerSocket server = new ServerSocket(0);
		int port = server.getLocalPort();
		server.close();
		assertEquals(-1, HttpConnector.execute(request("http://127.0.0.1:" + port + "/", "POST"), null).getStatus());
	}

	@Test
	public void unknownMethodGivesMinusTwo() {
		// PATCH is expected to be rejected as an unknown method, giving -2.
		assertEquals(-2, HttpConnector.execute(request("http://127.0.0.1:1/", "PATCH"), null).getStatus());
	}

	@Test
	public void silentServerGivesReadTimeoutMinusFour() throws Exception {
		ServerSocket server = serveOnce(null);
		// socketTimeout is a shared static, so it is restored in finally and later tests keep the
		// default.
		int saved = HttpConnector.socketTimeout;
		HttpConnector.socketTimeout = 300;
		try {
			assertEquals(-4, HttpConnector.execute(request("http://127.0.0.1:" + server.getLocalPort() + "/", "GET"), null).getStatus());
		} finally {
			HttpConnector.socketTimeout = saved;
			server.close();
		}
	}
}
