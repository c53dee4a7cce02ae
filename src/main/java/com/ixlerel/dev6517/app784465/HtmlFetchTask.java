package com.ixlerel.dev6517.app784465;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's status page (/7.html on the stream's server) and parses it. It ends with
 * exactly one onLoaded, with LoadResult.empty() on failure, after onLoadFailed with the stream's URL
 * and NOT_A_STATUS_PAGE or UNREACHABLE.
 */
public class HtmlFetchTask extends TrackInfoTask<String, LoadResult> {

    /** The page answered but is not a status page. */
    static final int NOT_A_STATUS_PAGE = -1;
    /** The page could not be fetched. */
    static final int UNREACHABLE = -3;

    public interface LoadListener {
        void onLoaded(LoadResult result);

        void onLoadFailed(String url, int code);
    }

    private final LoadListener listener;
    private String url;
    private int failure;

    public HtmlFetchTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... urls) {
        url = urls[0];
        try {
            URL stream = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // These servers give the page to browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 Chrome/120 Mobile Safari/537.36");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return LoadResult.parse(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            failure = UNREACHABLE;
        } catch (IllegalArgumentException e) {
            failure = NOT_A_STATUS_PAGE;
        }
        return LoadResult.empty();
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (failure != 0) {
            listener.onLoadFailed(url, failure);
        }
        listener.onLoaded(result);
    }
}
