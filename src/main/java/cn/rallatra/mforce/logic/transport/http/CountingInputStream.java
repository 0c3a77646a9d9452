/*
 * Wraps another InputStream and keeps a running total of the bytes returned by its array reads,
 * passing every other call unchanged to the wrapped stream. JsonResponseListener reads a response
 * through it, then calls getBytesRead to get the size it stores in ParsedResponse.
 */
package cn.rallatra.mforce.logic.transport.http;

import java.io.IOException;
import java.io.InputStream;

final class CountingInputStream extends InputStream {

    private InputStream source;
    /**
     * Running total since construction; it is never reset, not even by reset() or mark(), which
     * only pass through to the source.
     */
    private int bytesRead;

    public CountingInputStream(final InputStream source) {
        super();

        this.source = source;
    }

    public final int getBytesRead() {
        return bytesRead;
    }

    @Override
    public final int available() throws IOException {
        return source.available();
    }

    @Override
    public final void close() throws IOException {
        source.close();
    }

    @Override
    public final void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public final int read() throws IOException {
        return source.read();
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        final int read = source.read(buffer);

        // At end of stream the read returns -1, which is kept out of the total so the count stays
        // the sum of bytes actually delivered.
        if (read >= 0) {
            bytesRead += read;
        }

        return read;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        final int read = source.read(buffer, offset, length);

        if (read >= 0) {
            bytesRead += read;
        }

        return read;
    }

    @Override
    public final synchronized void reset() throws IOException {
        source.reset();
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        return source.skip(byteCount);
    }
}
