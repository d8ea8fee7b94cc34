/*
 * Streams a file into an OkHttp request body and reports progress as it goes. writeTo reads up to
 * SEGMENT_SIZE bytes at a time into the sink's buffer and flushes each segment. It then passes the
 * running byte total to the listener. contentLength is the file's size, so if the file does not
 * change during the upload, the last total equals that size.
 */
package com.telneno.tracktrace.service.okhttp;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Streams a file and reports the bytes written so far after each segment.
 */
public class CountingFileRequestBody extends RequestBody {
    /**
     * This is the most that each read asks for, so a 5000-byte file gives totals such as 2048,
     * 4096 and 5000.
     */
    private static final int SEGMENT_SIZE = 2048;
    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(file)) {
            long total = 0;
            long read;
            // A read returns -1 at the end of the file; the try block closes the source even if a
            // write or the listener throws.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                listener.transferred(total);
            }
        }
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
