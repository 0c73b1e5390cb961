/*
 * Reports upload progress for an Apache HttpClient entity. MyHttpEntity passes everything to the
 * wrapped entity except writeTo, which routes the bytes through ProgressOutputStream. That stream
 * forwards each array write to the real stream and adds its length to a running count. It then
 * calls ProgressListener.transferred with the percentage of the entity's content length written so
 * far. The listener runs synchronously on whatever thread writes the entity.
 */
package wbon.live.amaze.chat;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class MyHttpEntity extends HttpEntityWrapper {
    private ProgressListener progressListener;

    public MyHttpEntity(final HttpEntity wrappedEntity,
            final ProgressListener progressListener) {
        super(wrappedEntity);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        // A stream that is already a ProgressOutputStream is used as is, so nested wrappers never
        // count the same bytes twice.
        OutputStream outputStreamWrapper = outputStream instanceof ProgressOutputStream ? outputStream
                : new ProgressOutputStream(outputStream, progressListener,
                        getContentLength());

        wrappedEntity.writeTo(outputStreamWrapper);
    }

    public interface ProgressListener {
        void transferred(float progress);
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener progressListener;
        private long transferred;
        private long total;

        public ProgressOutputStream(final OutputStream out,
                final ProgressListener progressListener, final long total) {
            super(out);
            this.progressListener = progressListener;
            this.transferred = 0;
            this.total = total;
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int length)
                throws IOException {
            out.write(buffer, offset, length);
            transferred += length;
            float progress = getCurrentProgress();
            progressListener.transferred(progress);
        }

        @Override
        public void write(final byte[] buffer) throws IOException {
            out.write(buffer);
            transferred += buffer.length;
            float progress = getCurrentProgress();
            progressListener.transferred(progress);
        }

        private float getCurrentProgress() {
            // The result is a percentage, not a fraction: with total 200 and 50 bytes written, 50
            // / 200 × 100 gives 25.0.
            return ((float) transferred / total) * 100;
        }
    }
}
