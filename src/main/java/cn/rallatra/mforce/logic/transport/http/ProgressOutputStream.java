/*
 * Passes writes on to the wrapped stream and, after each one, gives the listener the running byte
 * total, with 0 and 0L for the other two arguments.
 */
package cn.rallatra.mforce.logic.transport.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.rallatra.data.ProgressListener;

public final class ProgressOutputStream extends FilterOutputStream {

    /**
     * Must be non-null, because every write calls it.
     */
    private final ProgressListener listener;

    private long bytesWritten;

    public ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
        super(out);

        this.listener = listener;
        bytesWritten = 0L;
    }

    @Override
    public final void write(int oneByte) throws IOException {
        super.write(oneByte);

        ++bytesWritten;
        listener.onProgress(bytesWritten, 0, 0L);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        // Writes the whole slice in one call instead of FilterOutputStream's byte-at-a-time
        // default, so each chunk produces a single callback.
        out.write(buffer, offset, count);

        bytesWritten += (long) count;
        listener.onProgress(bytesWritten, 0, 0L);
    }
}
