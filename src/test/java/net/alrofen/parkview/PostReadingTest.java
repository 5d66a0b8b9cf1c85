/*
 * Robolectric tests that read posts in the forum browser. The app runs against the stub site. The
 * helpers build on each other: launch waits for the front page, row finds a post's list position,
 * open taps that row and waits until the WebView holds the rendered post, and page reads back the
 * HTML last given to the WebView. ForumBrowserView.instance and ForumRepository.state hold the
 * shared state, and background fetches change it, so every step polls with StubSite.await instead
 * of checking at once.
 */
package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrevex.android.ViewStyles;

import java.util.Arrays;
import java.util.HashSet;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Reading a post: open it from its row, its replies, moving between posts, text size, full screen. */
@RunWith(RobolectricTestRunner.class)
public class PostReadingTest {

    /** Launches the app and waits for the front page. */
    static ForumBrowserView launch() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        // Waits for the rows and also for pendingForumTask to clear, so the helpers below start
        // from a settled list and not one that is still loading.
        StubSite.await(() -> view.postAdapter.getCount() > 0 && view.pendingForumTask == null);
        return view;
    }

    /**
     * A linear search by postId. It throws instead of returning -1, so a missing post fails with
     * its id rather than clicking some other cell.
     */
    static int row(ForumBrowserView view, String postId) {
        for (int i = 0; i < view.postAdapter.getCount(); i++) {
            if (((PostData) view.postAdapter.getItem(i)).postId.equals(postId)) return i;
        }
        throw new AssertionError("no row for post " + postId);
    }

    /** Taps the post's row and waits for its page in the WebView. */
    static PostData open(ForumBrowserView view, String postId) throws Exception {
        PostData post = (PostData) view.postAdapter.getItem(row(view, postId));
        view.postList.getCellView(row(view, postId)).performClick();
        // The post's identity must match, not just an equal post, and the title paragraph must be
        // present. Until then page() may still return the previous post's HTML.
        StubSite.await(() -> view.pendingPostTask == null && view.currentPost == post && page(view).contains("<p class=post-title>"));
        return post;
    }

    static void openForum(ForumBrowserView view, String name) throws Exception {
        view.forumList.getCellView(view.forumAdapter.indexOfItem(name)).performClick();
        // The forum counts as open once its fetch is done and the title view shows its name.
        StubSite.await(() -> view.pendingForumTask == null && name.equals(view.forumTitle.getText().toString()));
    }

    /**
     * Returns an empty string when there is no WebView or nothing has loaded yet, so callers can
     * use contains without null checks. Only loadDataWithBaseURL calls are seen here.
     */
    static String page(ForumBrowserView view) {
        if (view.webView == null) return "";
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view.webView).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @Test
    public void opensPostFromItsRow() throws Exception {
        ForumBrowserView view = launch();
        PostData post = open(view, "1001");

        String html = page(view);
        // The page's CSS carries the theme's background colour in the form AppInfo.toHexColor
        // writes it.
        assertTrue(html.contains("background-color: " + com.dorrevex.android.AppInfo.toHexColor(ViewStyles.theme.getBackgroundColor())));
        assertTrue(html.contains("<span class='submitter'>editor</span></td><td class='timestamp'>" + post.date + "</td>"));
        assertTrue(html.contains("<p class=post-title>City opens the new harbor walk</p>"));
        // the content without the site's wrapper, the image reduced to its source
        assertTrue(html.contains("<p>It runs two miles along the water.</p><img src=\"http://forum.parkview-site.example:38380/pics/thumb/harbor.png\">"));
        // The site's post-body wrapper must not survive into the rendered page.
        assertFalse(html.contains("post-body"));
        assertTrue(html.contains("<div id='comments'>"));
        // The image found in the content is also stored on the post as its one image URL.
        assertEquals("[http://forum.parkview-site.example:38380/pics/thumb/harbor.png]", String.valueOf(post.imageURLs));
        assertTrue(post.read);
        TextView title = (TextView) StubSite.findText(view.postList.getCellView(row(view, "1001")), post.title);
        // Opening the post marks it read. Its row is redrawn with the theme colour chosen by these
        // arguments.
        assertEquals(ViewStyles.theme.getSegmentTextColors(3, false, true).getDefaultColor(), title.getCurrentTextColor());
        // The opened post becomes the first history entry, as the same object.
        assertSame(post, ((HistoryEntry) ForumRepository.state.history.get(0)).postData);

        // a page without content: the post's address is pointed at a page the site does not have
        PostData gone = open(view, "1003");
        // Goes back to the list first, so the next tap on the row goes through the normal open
        // path again.
        StubSite.pressBack(ViewStyles.activity);
        StubSite.await(() -> !ForumRepository.state.showPostView);
        // With postContent cleared, the tap has no stored text to show and must fetch the new URL,
        // which the stub site lacks.
        gone.postContent = null;
        gone.URL = "post/9999.html";
        view.postList.getCellView(row(view, "1003")).performClick();
        // Here the fetch ends in an error dialog instead of a page, so the wait watches for the
        // dialog.
        StubSite.await(() -> view.pendingPostTask == null && ShadowDialog.getLatestDialog() != null);
        assertTrue(StubSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("post not found"));
    }

    @Test
    public void repliesExpandInPlaceAndOpenAsPosts() throws Exception {
        ForumBrowserView view = launch();
        openForum(view, "Tech Talk");
        PostData post = open(view, "2001");
        assertTrue(page(view).contains("<a class='reply-post-title' href='post://Tech%20Talk/2002'>"));
        PostData reply = post.replyPosts.get(0);
        // A reply arrives without its content until it is expanded.
        assertNull(reply.postContent);

        // the page's link taps and its script's calls to jsObject, as the WebView makes them
        WebViewClient client = shadowOf(view.webView).getWebViewClient();
        PostWebViewClient js = (PostWebViewClient) shadowOf(view.webView).getJavascriptInterface("jsObject");
        assertTrue(client.shouldOverrideUrlLoading(view.webView, "content://Tech%20Talk/2002"));
        StubSite.await(() -> reply.postContent != null);
        // The fetched reply is pushed into the page by script aimed at the element 2002_content.
        // The page then pulls the HTML through jsObject.
        assertTrue(shadowOf(view.webView).getLastLoadedUrl().contains("document.getElementById('2002_content')"));
        assertTrue(js.getReplyPostContentHTML().contains("Any phone from the last three years will do."));

        client.shouldOverrideUrlLoading(view.webView, "content://Tech%20Talk/2002");
        // After a second tap on the same link, jsObject hands back the loading-image markup
        // instead of the reply text.
        assertTrue(js.getReplyPostContentHTML().contains("load.gif"));

        client.shouldOverrideUrlLoading(view.webView, "post://Tech%20Talk/2002");
        StubSite.await(() -> view.currentPost == reply && view.pendingPostTask == null);
        assertTrue(page(view).contains("<p class=post-title>Re: Which phone for reading forums?</p>"));
        assertTrue(page(view).contains("href='post://Tech%20Talk/2004'"));

        // an equal post, made anew, is the same entry in a set
        assertTrue(new HashSet<>(Arrays.asList(reply)).contains(new PostData("Tech Talk", "2002", reply.URL)));
        // a reply whose link names no post is left out, with the replies nested in it
        PostData other = new PostData("Tech Talk", "2999", "post/2999.html");
        // The first top-level reply links to rules.html, which is not a post, so it is dropped
        // together with its nested 2004. Only 2003 is kept, and it must be the same object that
        // getPost returns.
        ForumRepository.parseReplyPosts(Jsoup.parse("<div id=replies><ul>"
                + "<li class=reply><a class=reply-link href='/forum/tech/rules.html'>Rules</a>"
                + "<ul><li class=reply><a class=reply-link href='/forum/tech/post/2004.html'>Re</a></li></ul></li>"
                + "<li class=reply><a class=reply-link href='/forum/tech/post/2003.html'>Re</a></li></ul></div>")
                .select("#replies > ul > li.reply"), other);
        assertEquals(Arrays.asList(ForumRepository.getPost("Tech Talk", "2003")), other.replyPosts);
    }

    @Test
    public void navigatesBetweenPosts() throws Exception {
        ForumBrowserView view = launch();
        PostData first = open(view, "1001");
        // The first post in the list has nothing before it.
        assertFalse(view.previousPostButton.isEnabled());
        StubSite.pressBack(ViewStyles.activity);
        StubSite.await(() -> !ForumRepository.state.showPostView);
        // Leaving the post view must also leave no post as the last loaded HTML.
        assertFalse(page(view).contains("<p class=post-title>"));

        PostData second = open(view, "1002");
        // Here 1002 has a post before it and none after it.
        assertTrue(view.previousPostButton.isEnabled());
        assertFalse(view.nextPostButton.isEnabled());
        // The buttons move through the list's order and update their enabled state at each end.
        view.previousPostButton.performClick();
        StubSite.await(() -> view.currentPost == first && page(view).contains("harbor walk"));
        assertFalse(view.previousPostButton.isEnabled());
        assertTrue(view.nextPostButton.isEnabled());
        view.nextPostButton.performClick();
        StubSite.await(() -> view.currentPost == second && page(view).contains("Spring market"));

        view.refreshPostButton.performClick();
        // This is checked right after the click, before the looper runs. While the refresh runs,
        // the spinner replaces the refresh icon as the left drawable.
        assertSame(view.spinnerIcon, view.refreshPostButton.getCompoundDrawables()[0]);
        StubSite.await(() -> view.pendingPostTask == null);
        assertSame(view.refreshIcon, view.refreshPostButton.getCompoundDrawables()[0]);

        // Tapping a forum in the forum list also closes the post view.
        StubSite.findText(view.forumView, "Front Page").performClick();
        StubSite.await(() -> !ForumRepository.state.showPostView);
        assertFalse(page(view).contains("<p class=post-title>"));
    }

    @Test
    public void changesTextSize() throws Exception {
        // Keeps the controller, which the test needs to pause and destroy the activity.
        ActivityController<MainActivity> app = StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        StubSite.await(() -> view.postAdapter.getCount() > 0 && view.pendingForumTask == null);
        open(view, "1001");
        // the state is written on this pause; the size changed after it must still reach the next start
        app.pause().resume();
        // The toolbar's first three children are, in order, smaller, reset and larger.
        View minus = (View) view.postToolbar.getChild(0), reset = (View) view.postToolbar.getChild(1), plus = (View) view.postToolbar.getChild(2);
        // Each step is 10. Five steps down from 100 reach the lower limit of 50, where the button
        // disables.
        for (int i = 0; i < 5; i++) minus.performClick();
        assertEquals(50, view.webView.getSettings().getTextZoom());
        assertFalse(minus.isEnabled());
        reset.performClick();
        assertEquals(100, view.webView.getSettings().getTextZoom());
        // Ten steps up from 100 reach the upper limit of 200, and the plus button disables there.
        for (int i = 0; i < 10; i++) plus.performClick();
        assertEquals(200, view.webView.getSettings().getTextZoom());
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());
        minus.performClick();
        // A full teardown, so the next launch builds a new ForumBrowserView.
        app.pause().stop().destroy();

        StubSite.launch(); // the next start reopens the post that was open
        // Waits for a new instance whose WebView exists, which shows the post was reopened.
        StubSite.await(() -> ForumBrowserView.instance != view && ForumBrowserView.instance.webView != null);
        // 190 is 200 minus the one step taken after the pause. The zoom must therefore be saved by
        // the final teardown, not only at the earlier pause.
        assertEquals(190, ForumBrowserView.instance.webView.getSettings().getTextZoom());
    }

    @Test
    public void showsFullScreenViewOverTheApp() throws Exception {
        ForumBrowserView view = launch();
        open(view, "1001");
        // The WebView asks for full screen through its chrome client, so the test calls it
        // directly.
        WebChromeClient chrome = shadowOf(view.webView).getWebChromeClient();
        View video = new View(view.getContext());
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Runs posted main-thread work so the host view gets attached.
        shadowOf(Looper.getMainLooper()).idle();
        // The video is wrapped in a host view placed on the decor view itself, above all app
        // content. The host takes focus so it receives the back key.
        View host = (View) video.getParent();
        assertEquals("ScreenHostView", host.getClass().getSimpleName());
        assertSame(ViewStyles.activity.getWindow().getDecorView(), host.getParent());
        assertTrue(host.hasFocus());

        // Back closes only the full-screen view. The host is detached, the WebView's callback
        // runs, the post view stays, and the activity does not finish.
        StubSite.pressBack(ViewStyles.activity);
        assertNull(host.getParent());
        assertTrue(hidden[0]);
        assertTrue(ForumRepository.state.showPostView);
        assertFalse(ViewStyles.activity.isFinishing());

        hidden[0] = false;
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Ending full screen from the WebView's side tears it down the same way and also runs the
        // callback.
        chrome.onHideCustomView();
        assertNull(host.getParent());
        assertTrue(hidden[0]);
    }
}
