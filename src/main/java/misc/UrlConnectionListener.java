/*
 * Callbacks UrlFetcher makes around a request: before and after connect, for each chunk read, and
 * when the body ends.
 */
package misc;

import java.net.URLConnection;

public interface UrlConnectionListener {
    public void onConnecting(URLConnection conn);
    public void onData(URLConnection conn, byte[] buffer, int count);
    public void onConnected(URLConnection conn);
    public void onComplete(URLConnection conn);
}
