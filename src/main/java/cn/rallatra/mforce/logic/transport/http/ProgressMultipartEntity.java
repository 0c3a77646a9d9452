/*
 * A multipart entity that lowercases its generated boundary and, when given a ProgressListener,
 * reports upload progress by writing through a ProgressOutputStream.
 */
package cn.rallatra.mforce.logic.transport.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

import cn.rallatra.data.ProgressListener;

public final class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected final String generateBoundary() {
        final String ct = super.generateBoundary();

        return ct.toLowerCase();
    }

    @Override
    public final void writeTo(OutputStream outstream) throws IOException {
        // With no listener, the body is written straight to the given stream and no progress
        // callbacks are made.
        if (listener != null) {
            outstream = new ProgressOutputStream(outstream, listener);
        }

        super.writeTo(outstream);
    }
}
