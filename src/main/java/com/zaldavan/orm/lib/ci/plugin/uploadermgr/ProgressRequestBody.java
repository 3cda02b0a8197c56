/*
 * Wraps another request body so every chunk OkHttp writes is counted and reported to a listener
 * with the running total, the body length and a done flag. Length and media type are delegated
 * unchanged.
 */
package com.zaldavan.orm.lib.ci.plugin.uploadermgr;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装OkHttp的请求体，带进度的回调
 */
public class ProgressRequestBody extends RequestBody {


    private final RequestBody body;

    private final ProgressRequestListener listener;

    private BufferedSink sink;

    public ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
        this.body = body;
        this.listener = listener;
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is read once, on the first write; 0 means it has not been read yet.
                if (contentLength == 0) {
                    contentLength = contentLength();
                }

                bytesWritten += byteCount;
                // For a 2048-byte body written in two 1024-byte chunks the listener sees (1024,
                // 2048, false) then (2048, 2048, true).
                listener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength);
            }
        };
    }
    
    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        this.sink = Okio.buffer(wrapSink(sink));
        body.writeTo(this.sink);
        // Flushing pushes the remaining buffered bytes through the counting sink, so the final
        // progress call fires before writeTo returns.
        this.sink.flush();
    }
}
