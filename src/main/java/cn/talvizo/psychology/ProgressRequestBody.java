/*
 * Wraps another OkHttp RequestBody, passing its content type and length through unchanged and
 * writing its bytes through a counting sink. Each writeTo call makes a fresh ForwardingSink over
 * the sink OkHttp supplies, buffers it, lets the wrapped body write into it, then flushes. The
 * byte counters live inside each sink wrapper, so they start again from zero on every write.
 */
package cn.talvizo.psychology;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {
    /**
     * The body whose bytes and metadata this class forwards; set once by the constructor.
     */
    private RequestBody requestBody;

    /**
     * The last buffered wrapper made by writeTo, replaced on every call.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // Wraps the sink to count the bytes written, anew on each call: a retry or a redirect
        // brings a new sink.
        this.bufferedSink = Okio.buffer(new ForwardingSink(bufferedSink) {
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                // The length is fetched on the first write. A wrapped length of -1 is stored once,
                // while 0 leaves the field at 0, so it is asked for again on each write.
                if (contentLength == 0L) {
                    contentLength = ProgressRequestBody.this.contentLength();
                }

                bytesWritten += byteCount;
            }
        });
        requestBody.writeTo(this.bufferedSink);
        // Okio.buffer holds bytes in memory; without this flush the tail of the body could stay in
        // the wrapper and never reach OkHttp's sink.
        this.bufferedSink.flush();
    }
}
