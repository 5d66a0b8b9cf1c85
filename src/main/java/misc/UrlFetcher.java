/*
 * Downloads URL contents into a stream or byte array. openConnection adds optional headers and
 * follows redirects by hand while rejecting loops. It retries 408 and 5xx replies up to
 * maxAttempts and skips leading bytes when a range request is ignored. download then copies the
 * body through one shared 64k buffer and notifies the optional listener. Checked exceptions leave
 * openConnection undeclared.
 */
package misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

/**
 * Fetches URL data. Generally supports HTTP and HTTPS protocols.
 * Supports retry attempts.
 */
public class UrlFetcher {
    private int timeout;  // in milliseconds

    private String referer;
    private int maxAttempts = 2;        ///< retry attempts only apply to 408 or 5xx responses
    private String userAgent;
    private int responseCode = 0;
    /**
     * Reused for every read, including the range skip, so onData gets the same array each time and
     * must copy any bytes it keeps.
     */
    private byte[] buffer = new byte[0x10000];  // 64k buffer
    /**
     * Set only on the first request this fetcher makes; requestTime changes on every attempt and
     * finishTime when a copy ends.
     */
    private long firstRequestTime;
    private long requestTime;
    private long finishTime;
    private UrlConnectionListener listener;

    public UrlFetcher() {
    }

    public UrlFetcher(UrlConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Set connection timeout.
     * @param timeout - timeout in milliseconds
     */
    public void setTimeout(int timeout) {
        // Only the connect timeout is set from this; zero or less leaves the connection's default.
        this.timeout = timeout;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Fetches the data at the given URL into a byte array.
     * @param urlString - url to fetch data from
     * @throws IOException
     */
    public byte[] fetchBytes(String urlString) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(urlString, out);
        Util.close(out);
        return out.toByteArray();
    }

    /**
     * Only the input stream is closed here; out stays open for the caller.
     */
    public void download(String urlString, OutputStream out) throws IOException {
        InputStream in = null;
        try {
            URLConnection conn = openUrl(urlString);
            in = conn.getInputStream();
            copyStream(in, out, conn);
        } finally {
            Util.close(in);
        }
    }

    private void copyStream(InputStream in, OutputStream out, URLConnection conn) throws IOException {
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
            if (listener != null)
                listener.onData(conn, buffer, count);
        }
        finishTime = System.currentTimeMillis();
        if (listener != null)
            listener.onComplete(conn);
    }

    public URLConnection openUrl(String url) {
        return openConnection(url, 0);
    }

    /**
     * Opens connections and resolves redirects.
     */
    public URLConnection openConnection(String urlString, int startByte) {
        try {
            URL url = new URL(urlString);
            HashSet<String> visited = new HashSet<String>();  // the URLs requested so far, to catch redirect loops
            visited.add(url.toString());
            int attempts = 0;
            // Redirects do not use up attempts; only replies of 400 and above count.
            while (attempts < maxAttempts) {
                URLConnection conn = url.openConnection();
                if (timeout > 0)
                    conn.setConnectTimeout(timeout);
                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection http = (HttpURLConnection) conn;
                    // The platform follows same-protocol redirects itself; any redirect it hands
                    // back is handled in the 3xx branch below.
                    http.setInstanceFollowRedirects(true);

                    if (referer != null)
                        conn.setRequestProperty("Referer", referer.length()>0 ? referer : url.getProtocol()+"://" + url.getHost());
                    if (userAgent != null)
                        conn.setRequestProperty("User-Agent", userAgent);
                    if (startByte > 0)
                        conn.setRequestProperty("Range", "bytes=" + startByte + "-");
                }

                if (listener != null)
                    listener.onConnecting(conn);
                requestTime = System.currentTimeMillis();
                if (firstRequestTime == 0)
                    firstRequestTime = requestTime;
                conn.connect();
                if (listener != null)
                    listener.onConnected(conn);

                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection http = (HttpURLConnection) conn;
                    responseCode = http.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        if (startByte > 0) {
                            // the server ignored the range, so skip the leading bytes
                            InputStream in = conn.getInputStream();
                            for (int count; startByte > 0; startByte -= count) {
                                // Example: with startByte 100000 and the 65536-byte buffer, the
                                // first read asks for 65536 bytes and the next for the remaining
                                // 34464 if the first filled; short reads just add rounds.
                                count = startByte > buffer.length? buffer.length: startByte;
                                count = in.read(buffer, 0, count);
                                if (count < 0)
                                    break;  // the body ends before the start offset
                            }
                        }
                        return conn;
                    } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        return conn;
                    } else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode < 400) {
                        // Location may be relative, so it is resolved against the current URL.
                        url = new URL(url, conn.getHeaderField("Location"));
                        http.disconnect();
                        // A URL already requested in this call means a loop, so this fails instead
                        // of cycling.
                        if (!visited.add(url.toString()))
                            throw new IOException("HTTP Redirect Loop.  HTTP response code: " + responseCode);
                        continue;  // redirect
                    } else if (responseCode < 400) {
                        return conn;
                    } else {
                        ++attempts;

                        // A 408 is retried directly, skipping the 5xx check below.
                        if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            http.disconnect();
                            continue;
                        }

                        // Other 4xx codes and codes of 600 or more are returned so the caller can
                        // read the error.
                        if (responseCode < 500 || responseCode >= 600)
                            return conn;
                        http.disconnect();
                    }
                } else {
                    return conn;
                }
            }
            // Reached once attempts hit maxAttempts; with the default of 2, two 503 replies give
            // "Failed to open URL.  HTTP response code: 503".
            throw new IOException(responseCode == 0 ? "Failed to open URL" : "Failed to open URL.  HTTP response code: " + responseCode);
        } catch (Throwable thrown) {
            // The caught exception itself propagates unchanged, even a checked one the method does
            // not declare.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable is thrown as is without wrapping.
        throw (T) thrown;
    }
}
