/*
 * Covers logging in to the stub site's gated forum, Night Lounge, from four starting points: the
 * dialog shown when a post needs a login, the same dialog for a reply, a restart with a cookie
 * close to expiry, and the settings screen's login button. A fifth test calls
 * LoginConnectionHandler directly with FakeConnection, an HttpURLConnection kept in memory, to
 * check the posted form, the cookie taken from Set-Cookie headers and the two validity checks.
 * Credentials and cookie live in ForumRepository.state, which the login flows read and write, so
 * each test sets it or relies on what the earlier steps stored. Shared helpers wait for dialogs
 * and open the lounge's first post.
 */
package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login to the gated forum (Night Lounge) of the stub site, user reader / park-view-42. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The password the stub site accepts for user reader.
     */
    static final String PASSWORD = "park-view-42";

    @Test
    public void gatedPostAsksForLoginThenLoadsWithTheCookie() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        LoginDialog login = view.loginDialog;
        openLoungePost(view);
        AlertDialog dialog = awaitDialog();
        Button loginButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button stays disabled until both the username and the password fields have
        // text.
        assertFalse(loginButton.isEnabled());
        login.usernameField.detailView.setText("reader");
        assertFalse(loginButton.isEnabled());
        login.passwordField.detailView.setText("wrong");
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        // wrong credentials are stored and bring the dialog back with the message
        StubSite.await(() -> dialog.isShowing() && login.messageView.getVisibility() == View.VISIBLE);
        assertEquals(view.context.getString(R.string.check_username_password), login.messageView.getText().toString());
        // The username is kept in state even though this login failed.
        assertEquals("reader", ForumRepository.state.getUserName());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling ends the post load with no content.
        StubSite.await(() -> !dialog.isShowing() && view.pendingPostTask == null);
        assertNull(view.currentPost.postContent);
        // stored credentials log in at once: the dialog comes back only with the failure message
        login.messageView.setVisibility(View.GONE);
        view.postList.getCellView(0).performClick();
        StubSite.await(() -> dialog.isShowing() && login.messageView.getVisibility() == View.VISIBLE);
        login.passwordField.detailView.setText(PASSWORD);
        loginButton.performClick();
        // With the right password the post loads, the cookie named scode is stored, and the page
        // handed to the WebView carries the post text.
        StubSite.await(() -> view.currentPost.postContent != null && view.pendingPostTask == null);
        assertEquals("scode", ForumRepository.state.cookieName);
        assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data.contains("Welcome to the lounge."));
        // a cookie the site no longer knows: the post answers the login form, which logs in again
        ForumRepository.state.cookieValue = "stale";
        view.refreshPostButton.performClick();
        // The wait ends once a new login has replaced the cookie value; the dialog stays closed
        // because the stored credentials are right by now.
        StubSite.await(() -> !"stale".equals(ForumRepository.state.cookieValue) && view.pendingPostTask == null);
        assertFalse(dialog.isShowing());
        assertTrue(view.currentPost.postContent.contains("Welcome to the lounge."));
    }

    @Test
    public void gatedReplyLogsInThenShowsItsContentOrCollapsesOnCancel() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        // The stored credentials are right here, so opening the lounge post logs in without any
        // dialog.
        ForumRepository.state.setUserName("reader");
        ForumRepository.state.setPassword(PASSWORD);
        openLoungePost(view);
        StubSite.await(() -> view.currentPost.postContent != null && view.pendingPostTask == null);
        Matcher link = Pattern.compile("content://[^'\"]+/5002").matcher(shadowOf(view.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        PostData reply = ForumRepository.getPostFromContentUrl(link.group());
        // the site has forgotten the cookie and the stored password is wrong
        ForumRepository.state.cookieValue = "stale";
        ForumRepository.state.setPassword("wrong");
        // Following the reply link as the WebView would; with the stale cookie and the wrong
        // password the login fails and the dialog shows.
        view.webViewClient.shouldOverrideUrlLoading(view.webView, link.group());
        AlertDialog dialog = awaitDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubSite.await(() -> !dialog.isShowing());
        // After the cancel, the reply HTML holds load.gif and no loading.gif, so the reply has
        // collapsed rather than staying in its loading state.
        assertTrue(view.webViewClient.getReplyPostContentHTML().contains("load.gif"));
        assertFalse(view.webViewClient.getReplyPostContentHTML().contains("loading.gif"));
        // Following the link again brings the dialog back; with the right password the reply's
        // content appears in the reply HTML.
        view.webViewClient.shouldOverrideUrlLoading(view.webView, link.group());
        StubSite.await(() -> dialog.isShowing());
        view.loginDialog.passwordField.detailView.setText(PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubSite.await(() -> reply.postContent != null && view.webViewClient.getReplyPostContentHTML().contains("Glad to be here."));
    }

    @Test
    public void startLogsInAgainWhenTheCookieIsAboutToExpire() throws Exception {
        State stored = new State();
        stored.setUserName("reader");
        stored.setPassword(PASSWORD);
        stored.cookieName = "scode";
        stored.cookieValue = "old";
        // Twenty minutes ahead falls inside the margin in which ForumRepository.isCookieValid
        // already answers false (29 minutes fails in loginFormCookieAndValidity), so the start
        // must log in again.
        stored.cookieExpirationTime = System.currentTimeMillis() + 20 * 60 * 1000;
        // The state is written to the app-state file before launch so that the app reads it when
        // it starts.
        AppInfo.writeObject(stored, new File(RuntimeEnvironment.getApplication().getFilesDir(), "app-state"));
        StubSite.launch();
        StubSite.await(() -> !"old".equals(ForumRepository.state.cookieValue));
        // The new cookie passes the repository check, so it expires more than that margin ahead.
        assertTrue(ForumRepository.isCookieValid());
    }

    @Test
    public void settingsLoginButtonLogsInAndTellsTheResult() throws Exception {
        ActivityController<MainActivity> app = StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        view.infoButton.performClick();
        // Only the class bits of the input type are compared, so any variation flags are ignored.
        assertEquals(InputType.TYPE_CLASS_TEXT, view.usernameField.detailView.getInputType() & InputType.TYPE_MASK_CLASS);
        // Text typed into the settings fields reaches the state at once, with no separate save
        // step.
        view.usernameField.detailView.setText("reader");
        assertEquals("reader", ForumRepository.state.getUserName());
        assertFalse(view.loginButton.isEnabled());
        view.passwordField.detailView.setText(PASSWORD);
        assertEquals(PASSWORD, ForumRepository.state.getPassword());
        assertTrue(view.loginButton.isEnabled());
        view.loginButton.performClick();
        // A successful login shows a message titled Login Success; the button then reads Logged In
        // and stays disabled.
        StubSite.await(() -> "Login Success".equals(messageTitle()));
        assertEquals("Logged In", StubSite.texts(view.loginButton));
        assertFalse(view.loginButton.isEnabled());
        // a new password: the button logs in again, with the new credentials
        view.passwordField.detailView.setText("wrong");
        // Changing the password resets the label to Login; the next click logs in with the new,
        // wrong password and fails.
        assertEquals("Login", StubSite.texts(view.loginButton));
        view.loginButton.performClick();
        StubSite.await(() -> "Login Failure".equals(messageTitle()));

        // after a new start, the message comes in a dialog of the new activity
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The first activity is destroyed before the relaunch so that the failure dialog below
        // must belong to the new one.
        app.pause().stop().destroy();
        StubSite.launch();
        ForumBrowserView.instance.infoButton.performClick();
        ForumBrowserView.instance.passwordField.detailView.setText("wrong again");
        ForumBrowserView.instance.loginButton.performClick();
        StubSite.await(() -> "Login Failure".equals(messageTitle()));
        // The dialog's context wraps the activity, so its base context is unwrapped before the
        // comparison.
        assertSame(ViewStyles.activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }

    /** The form posted, the cookie kept from the answer and its validity. */
    @Test
    public void loginFormCookieAndValidity() throws Exception {
        Map<String, Object> settings = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        // ${username} and ${password} are filled in from the state, while the other values are
        // sent as written.
        form.put("username", "${username}");
        form.put("password", "${password}");
        form.put("dologin", "Log+In");
        settings.put("login-parameters", form);
        ForumRepository.forumSettings = settings;
        ForumRepository.state = new State();
        ForumRepository.state.setUserName("reader");
        // A password with reserved characters checks how the form is encoded.
        ForumRepository.state.setPassword("p&w =?");
        FakeConnection login = new FakeConnection(Arrays.asList("lang=en; path=/",
                "scode=abc123; expires=Fri, 01-Mar-2030 12:00:00 GMT; path=/; domain=.parkview-site.example"));
        LoginConnectionHandler handler = new LoginConnectionHandler();
        handler.onConnecting(login);
        // Worked example: p&w =? becomes p%26w+%3D%3F (& as %26, space as +, = as %3D, ? as %3F),
        // while Log+In from the settings stays as written rather than turning into Log%2BIn.
        assertEquals("username=reader&password=p%26w+%3D%3F&dologin=Log+In", login.body.toString("US-ASCII"));
        assertEquals("application/x-www-form-urlencoded", login.getRequestProperty("Content-Type"));
        assertFalse(login.getInstanceFollowRedirects());
        // Of the two Set-Cookie values, scode is kept and lang is not; the expires attribute is
        // turned into epoch milliseconds.
        handler.onConnected(login);
        assertEquals("scode", ForumRepository.state.cookieName);
        assertEquals("abc123", ForumRepository.state.cookieValue);
        assertEquals(1898596800000L, ForumRepository.state.cookieExpirationTime); // 2030-03-01T12:00:00Z
        // the redirect after the login is fetched plainly
        FakeConnection next = new FakeConnection(null);
        handler.onConnecting(next);
        // A second onConnecting call on the same handler writes no body.
        assertEquals(0, next.body.size());

        long now = System.currentTimeMillis();
        // Worked example: with 29 minutes left, ForumRepository.isCookieValid fails while
        // State.isCookieValid passes; with 31 minutes both pass. The repository therefore wants a
        // margin of between 29 and 31 minutes, while the state only wants the cookie not to have
        // expired.
        ForumRepository.state.cookieExpirationTime = now + 29 * 60 * 1000;
        assertFalse(ForumRepository.isCookieValid());
        assertTrue(ForumRepository.state.isCookieValid());
        ForumRepository.state.cookieExpirationTime = now + 31 * 60 * 1000;
        assertTrue(ForumRepository.isCookieValid());
        // One second past expiry fails even the state check.
        ForumRepository.state.cookieExpirationTime = now - 1000;
        assertFalse(ForumRepository.state.isCookieValid());
    }

    /**
     * The request body goes to a buffer in memory, and the only response header is Set-Cookie with
     * the given values, which may be null.
     */
    static class FakeConnection extends HttpURLConnection {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final List<String> cookies;

        FakeConnection(List<String> cookies) throws Exception {
            super(new URL("http://forum.parkview-site.example/login.php"));
            this.cookies = cookies;
        }

        @Override public OutputStream getOutputStream() { return body; }
        @Override public Map<String, List<String>> getHeaderFields() {
            // A fresh map is built on each call, holding Set-Cookie alone.
            Map<String, List<String>> fields = new LinkedHashMap<>();
            fields.put("Set-Cookie", cookies);
            return fields;
        }
        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public boolean usingProxy() { return false; }
    }

    static String messageTitle() {
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet or the latest one is no longer showing, so
        // waits on a title only match a message that is on screen.
        return message == null || !message.isShowing() ? null : String.valueOf(shadowOf(message).getTitle());
    }

    static AlertDialog awaitDialog() throws Exception {
        // Waits on any dialog through ShadowDialog, then casts it, since callers expect the latest
        // dialog to be the login AlertDialog.
        StubSite.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps Night Lounge in the forum list (once the adult section has come), then its post 5001. */
    static void openLoungePost(ForumBrowserView view) throws Exception {
        // The lounge only appears in the forum list once its section has loaded, so the wait looks
        // for its name rather than just a non-empty list.
        StubSite.await(() -> view.forumAdapter.getCount() > 0 && view.forumAdapter.indexOfItem("Night Lounge") >= 0 && view.pendingForumTask == null);
        view.forumList.getCellView(view.forumAdapter.indexOfItem("Night Lounge")).performClick();
        // Waiting for 5001 at position 0 keeps the click from hitting a post of a forum shown
        // earlier.
        StubSite.await(() -> view.postAdapter.getCount() > 0 && "5001".equals(((PostData) view.postAdapter.getItem(0)).postId));
        view.postList.getCellView(0).performClick();
    }
}
