// Adapter for Apache httpmime 4.5.14 under the one-letter name the app calls: MultipartEntity (g).
// The parts go to a MultipartEntityBuilder whose boundary comes from a() (generateBoundary), so a
// subclass overriding a() (ProgressMultipartEntity lower-cases it) sets the boundary sent; httpmime
// 4.5's own MultipartEntity never calls generateBoundary. writeTo declares no checked exception, as
// the app's override expects; an IOException still reaches the caller unchanged.
package org.apache.http.entity.mime;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class g implements HttpEntity {

	private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
			.setMode(HttpMultipartMode.STRICT);
	private String boundary;
	private HttpEntity entity;

	public g() {
	}

	/** generateBoundary: 30 to 40 random characters. */
	protected String a() {
		StringBuilder buffer = new StringBuilder();
		Random rand = new Random();
		int count = rand.nextInt(11) + 30;
		for (int i = 0; i < count; i++) {
			buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		return buffer.toString();
	}

	public synchronized void addPart(String name, ContentBody contentBody) {
		builder.addPart(name, contentBody);
		entity = null;
	}

	private synchronized HttpEntity entity() {
		if (entity == null) {
			if (boundary == null) {
				boundary = a();
			}
			builder.setBoundary(boundary);
			entity = builder.build();
		}
		return entity;
	}

	@Override
	public boolean isRepeatable() {
		return entity().isRepeatable();
	}

	@Override
	public boolean isChunked() {
		return entity().isChunked();
	}

	@Override
	public long getContentLength() {
		return entity().getContentLength();
	}

	@Override
	public Header getContentType() {
		return entity().getContentType();
	}

	@Override
	public Header getContentEncoding() {
		return entity().getContentEncoding();
	}

	@Override
	public InputStream getContent() throws IOException, UnsupportedOperationException {
		return entity().getContent();
	}

	@Override
	public void writeTo(OutputStream outstream) {
		try {
			entity().writeTo(outstream);
		} catch (IOException e) {
			throw g.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public boolean isStreaming() {
		return entity().isStreaming();
	}

	@Override
	@Deprecated
	public void consumeContent() throws IOException {
		entity().consumeContent();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
