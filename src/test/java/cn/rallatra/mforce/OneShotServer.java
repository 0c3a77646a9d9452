package cn.rallatra.mforce;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

/**
 * Test side of HTTP tests: a port on 127.0.0.1 that, once armed, answers the next request for a
 * path and then lets the port go (the build's back-end stand-in uses the same port in other tests).
 */
public final class OneShotServer {

	private static final int WAIT_MILLIS = 8000;
	private static OneShotServer backEnd;

	/**
	 * The server ServerUrls.baseUrl names: the port of mforce.baseUrl, which the build sets (a free
	 * one is chosen and set when it is not). ServerUrls reads the setting once, so test classes that
	 * reach ServerUrls call this first.
	 */
	public static synchronized OneShotServer backEnd() {
		if (backEnd == null) {
			String base = System.getProperty("mforce.baseUrl");
			// Only the port of a set URL is kept; the host is always 127.0.0.1.
			backEnd = new OneShotServer(base == null ? freePort() : URI.create(base).getPort());
			if (base == null) {
				System.setProperty("mforce.baseUrl", backEnd.url());
			}
		}
		return backEnd;
	}

	private static int freePort() {
		try {
			ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			s.close();
			return s.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private final int port;
	private Thread thread;
	private volatile String request;

	public OneShotServer() {
		this(freePort());
	}

	private OneShotServer(int port) {
		this.port = port;
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	/**
	 * The next request whose line holds path gets this status line and headers (CRLF-ended), then
	 * body; other requests get 404.
	 */
	public void answer(final String path, final String head, final byte[] body) throws Exception {
		// The previous armed answer must end and free the port before it is bound again.
		if (thread != null) {
			thread.join(WAIT_MILLIS + 2000);
		}
		final ServerSocket socket = new ServerSocket();
		// Reuse lets the port be bound again right after the previous answer closed it.
		socket.setReuseAddress(true);
		// With no request within WAIT_MILLIS, accept fails; the thread records the failure and
		// frees the port.
		socket.setSoTimeout(WAIT_MILLIS);
		socket.bind(new InetSocketAddress("127.0.0.1", port), 5);
		request = null;
		thread = new Thread() {
			public void run() {
				try {
					while (request == null) {
						Socket s = socket.accept();
						String text = read(s.getInputStream());
						// The path must follow the method and its space: "GET /rest/x?y HTTP/1.1"
						// matches path "/rest/x".
						boolean wanted = text.startsWith(text.substring(0, text.indexOf(' ') + 1) + path);
						OutputStream out = s.getOutputStream();
						byte[] content = wanted ? body : new byte[0];
						// A fixed length and Connection: close make the client read exactly this
						// body and not reuse the socket.
						out.write(((wanted ? head : "HTTP/1.1 404 Not Found\r\n") + "Content-Length: " + content.length
								+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
						out.write(content);
						out.close();
						s.close();
						// Only the wanted request ends the loop; 404 answers keep the port armed.
						if (wanted) {
							request = text;
						}
					}
				} catch (Exception e) {
					request = "failed: " + e;
				} finally {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
			}
		};
		thread.start();
	}

	public void answerJson(String path, String json) throws Exception {
		answer(path, "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n", json.getBytes("UTF-8"));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		int end = -1;
		for (int b; (end < 0 || req.size() < end) && (b = in.read()) >= 0;) {
			req.write(b);
			String text = req.toString("UTF-8");
			if (end < 0 && text.endsWith("\r\n\r\n")) {
				int at = text.toLowerCase().indexOf("\r\ncontent-length: ");
				// The body length is added once the headers end; 18 is the length of
				// "\r\ncontent-length: ". Headers of 120 bytes with "Content-Length: 5" stop the
				// read at 125 bytes.
				end = req.size() + (at < 0 ? 0 : Integer.parseInt(text.substring(at + 18, text.indexOf('\r', at + 2)).trim()));
			}
		}
		return req.toString("UTF-8");
	}

	/** The raw text of the answered request. */
	public String request() throws Exception {
		// Still null if no matching request came within the wait.
		thread.join(WAIT_MILLIS + 2000);
		return request;
	}
}
