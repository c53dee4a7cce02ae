package com.ixlerel.dev6517.app784465;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL into a file, reporting progress; the file appears only when the download is
 * whole.
 */
final class StreamDownloader {

    /** Follows a download: how often to report, its length, and whether to go on. */
    interface DownloadCallback {
        /** Bytes between two progress reports. */
        int getBufferSize();

        /** @return true to cancel the download */
        boolean onProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }

    private StreamDownloader() {
    }

    /**
     * Fails with IOException on an HTTP error or a content type in unacceptableMimeTypes; a
     * cancelled download leaves no file.
     */
    static void download(String fromUri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                         DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        File partial = new File(file.getPath() + ".part");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + type);
            }
            callback.setTotalBytes(connection.getContentLength());
            boolean cancelled = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                long total = 0, reported = 0;
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    if (total - reported >= callback.getBufferSize()) {
                        reported = total;
                        cancelled = callback.onProgress(total);
                    }
                }
                if (!cancelled) {
                    cancelled = callback.onProgress(total);
                }
            }
            if (!cancelled && !partial.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            partial.delete();
            connection.disconnect();
        }
    }
}
