/*
 * Performs a form login over HTTP and captures the session cookie. onConnecting posts the
 * configured login form, onConnected scans the response headers for a cookie starting with scode=
 * and stores its name, value and expiry in ForumRepository.state, and notifyResult tells the next
 * callback of success or failure according to whether that cookie was seen. The shared cookieFound
 * flag links these steps; once it is true no form is posted and no headers are parsed.
 */
package net.alrofen.parkview;

import static com.dorrevex.android.AppInfo.closeQuietly;
import static com.dorrevex.android.AppInfo.formatDate;
import static com.dorrevex.android.AppInfo.logError;
import static com.dorrevex.android.AppInfo.parseDate;
import static net.alrofen.parkview.ForumRepository.forumSettings;
import static net.alrofen.parkview.ForumRepository.logDebug;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import misc.UrlConnectionListener;

class LoginConnectionHandler extends TaskCallbackChain implements UrlConnectionListener {

    /**
     * Set only in onConnected; decides whether a request still sends the form and whether the
     * chain hears a result or an error.
     */
    boolean cookieFound;

    @Override public void notifyResult(TaskCallbackChain child, AsyncTask task, Object tag, Object result) {
        logDebug("task: ", task, ", tag: ", tag, ", result: ", result);
        if(child != null) {
            // Neither path carries a value: success and failure differ only in which method the
            // child receives.
            if(cookieFound) child.notifyResult(task, tag, null);
            else child.notifyError(task, tag, null);
        }
    }

    @Override public void onConnecting(URLConnection connection) {
        logDebug("Downloading " + connection.getURL() + "...");
        if(!cookieFound) {
            HttpURLConnection http = (HttpURLConnection) connection;
            // Redirects are not followed, so onConnected sees the headers, including Set-Cookie,
            // of the login response itself rather than of a page it redirects to.
            http.setInstanceFollowRedirects(false);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setDoOutput(true);
            DataOutputStream stream = null;
            try {
                StringBuilder query = new StringBuilder(256);
                @SuppressWarnings("unchecked")
                Map<String, String> form_parameters = (Map<String, String>) forumSettings.get("login-parameters");
                // Each setting entry becomes key=value joined by &, the placeholders ${username}
                // and ${password} are replaced with the stored credentials, and every value but
                // the dologin one is URL-encoded; for example user=${username} and dologin=yes
                // with the username "a b" gives user=a+b&dologin=yes, in the map's iteration
                // order.
                for(String key : form_parameters.keySet()) {
                    if(query.length() > 0) query.append('&');
                    String value = form_parameters.get(key);
                    if(value.equals("${username}")) value = ForumRepository.state.getUserName();
                    else if(value.equals("${password}")) value = ForumRepository.state.getPassword();
                    if(!key.equals("dologin")) value = URLEncoder.encode(value, "US-ASCII");
                    query.append(URLEncoder.encode(key, "US-ASCII")).append('=').append(value);
                }
                String request_query = query.toString();
                logDebug("content length: ", request_query.length());
                // Content-Length is the query's character count, and writeBytes below sends one
                // byte per character, so the two match.
                http.setRequestProperty("Content-Length", String.valueOf(request_query.length()));
                logDebug("request properties: ", http.getRequestProperties());
                stream = new DataOutputStream(http.getOutputStream());
                stream.writeBytes(request_query);
            } catch(Exception ex) {
                logError(ex);
            } finally {
                closeQuietly(stream);
            }
        }
    }

    @Override public void onConnected(URLConnection con) {
        logDebug("Connected " + con.getURL());
        if(!cookieFound) {
            Map<String, List<String>> header_fields = con.getHeaderFields();
            logDebug("header_fields: ", header_fields.keySet());
            List<String> cookies = header_fields.get("Set-Cookie");
            logDebug("cookies: ", (cookies == null) ? 0 : cookies.size());
            if(cookies != null) {
                for(String cookie : cookies) {
                    if(cookie.startsWith("scode=")) {
                        // The cookie is split on "; ": the first part is name=value, and the
                        // second is taken to be expires= followed by a date in the pattern below.
                        String[]  attributes = cookie.split("; ");
                        int equals_sign_index = attributes[0].indexOf('=');
                        ForumRepository.state.cookieName = attributes[0].substring(0, equals_sign_index);
                        ForumRepository.state.cookieValue = attributes[0].substring(equals_sign_index + 1);
                        ForumRepository.state.cookieExpirationTime =
                            parseDate(attributes[1].substring("expires=".length()), "EEE, dd-MMM-yyyy HH:mm:ss zzz").getTime();
                        logDebug("cookieName: ", ForumRepository.state.cookieName, ", expires: ", formatDate(ForumRepository.state.cookieExpirationTime));
                        cookieFound = true;
                        break;
                    }
                }
            }
        }
    }

    @Override public void onData(URLConnection con, byte[] buffer, int count) {}

    @Override public void onComplete(URLConnection con) {
        logDebug("Done downloading " + con.getURL());
    }

}
