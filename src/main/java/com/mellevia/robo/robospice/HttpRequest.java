/*
 * Wraps one HttpURLConnection opened for a URL. Headers must be set before ok, contentLength, body
 * or receive, because these connect, and HttpURLConnection rejects request properties once
 * connected. body and receive both stream through copy, which rejects any non-2xx status and
 * reports progress after each buffer.
 */
package com.mellevia.robo.robospice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A GET request over HttpURLConnection. I/O errors are thrown as UncheckedIOException with the
 * IOException (for example ConnectException) as cause.
 */
public class HttpRequest {

    public interface DownloadProgress {
        void onDownload(long downloaded, long total);
    }

    private final HttpURLConnection connection;
    private DownloadProgress progress;

    private HttpRequest(String url) {
        try {
            // openConnection does not connect yet; a malformed URL surfaces here as a wrapped
            // MalformedURLException.
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url);
    }

    public HttpRequest headers(Map<String, String> headers) {
        // A key set twice keeps only its last value.
        for (Map.Entry<String, String> header : headers.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        return this;
    }

    public HttpRequest downloadProgress(DownloadProgress progress) {
        this.progress = progress;
        return this;
    }

    public boolean ok() {
        try {
            // Only 200 counts as ok; a 204 returns false, though body would accept it.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The Content-Length header, or -1 when there is none.
     */
    public long contentLength() {
        return connection.getContentLengthLong();
    }

    /**
     * The reply as UTF-8 text. A reply other than 2xx throws.
     */
    public String body() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(out);
        try {
            // The whole reply is held in memory before it is decoded.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public HttpRequest receive(File file) {
        // The file is created or truncated before the status is checked, so a non-2xx reply leaves
        // it empty.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private void copy(OutputStream out) {
        try {
            int code = connection.getResponseCode();
            // Integer division keeps the first digit: 204/100 = 2 passes, 304/100 = 3 throws.
            if (code / 100 != 2) {
                // The error stream is closed and the connection dropped before the exception is
                // thrown.
                InputStream err = connection.getErrorStream();
                if (err != null)
                    err.close();
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + connection.getURL());
            }
            // Without a Content-Length, total is -1 and goes to the listener as it is, for example
            // onDownload(8192, -1).
            long total = contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                // done counts bytes actually read, so the last call reports the full size even
                // when total is -1.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null)
                        progress.onDownload(done, total);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
