/*
 * Decorates an OkHttp RequestBody. contentType and contentLength pass through to the wrapped body,
 * and writeTo sends the wrapped body's bytes through a counting sink. Each write through that sink
 * adds to a running total and passes the total, along with the current content length, to the
 * listener. The listener is therefore called on the thread that writes the request.
 */
package com.melretia.utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Sends the wrapped body unchanged and reports to the listener how many of its bytes have been
 * written so far.
 */
public class CountingRequestBody extends RequestBody {

    private RequestBody delegate;
    private Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // OkHttp treats -1 as an unknown length. A failed length lookup is logged and reported to
        // the listener as -1 rather than aborting the request.
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is created for each call, so if the body is written again, for
        // example on a retry, counting restarts at 0.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(bufferedSink);
        // Flushing pushes any bytes still held in the Okio buffer into CountingSink before writeTo
        // returns. Without it, the last bytes would not reach the sink and would go uncounted.
        bufferedSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // The bytes are forwarded before they are counted. If the write throws, the total and
            // the listener are left unchanged.
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // For a 10000-byte body written as 8192 bytes and then 1808, the listener receives
            // (8192, 10000) and then (10000, 10000). A null listener would throw a
            // NullPointerException here on the first write.
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }

    /**
     * Callback for upload progress. contentLength may be -1 when the length is unknown, so any
     * percentage calculation must guard against it.
     */
    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
