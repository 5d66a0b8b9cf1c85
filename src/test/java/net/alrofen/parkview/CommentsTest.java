package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.dorrevex.android.TaskCallbackChain;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Comments of front-page posts: loaded page by page through the hidden comments:// frame, shown
 * with show-comments:// and fetched again with comments:// (stubs/forum-data.yaml: post 1001 has
 * five comments over two pages).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Test
    public void frontPagePostLoadsShowsAndReloadsItsComments() throws Exception {
        ForumBrowserView view = launchFrontPage();
        int row = 0;
        while (!"1001".equals(((PostData) view.postAdapter.getItem(row)).postId)) row++;
        PostData post = (PostData) view.postAdapter.getItem(row);
        // Tapping the row opens the post; the check for the hidden frame waits until the loaded
        // HTML holds the comments status element.
        view.postList.getCellView(row).performClick();
        StubSite.await(() -> view.webView != null && shadowOf(view.webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(view.webView).getLastLoadDataWithBaseURL().data.contains("id='comments_status'"));
        ShadowWebView web = shadowOf(view.webView);
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<iframe style='display: none' src='comments://1001'></iframe>"));

        // the page's hidden frame asks for comments://1001
        navigate(web, "comments://1001", false);
        assertTrue(injected(web).contains("Loading comments"));
        // The wait ends once post.loaded is false, after which the status text is read.
        StubSite.await(() -> !post.loaded);
        // The status text must carry a time written as year-month-day and hour:minute with AM or
        // PM.
        assertTrue(injected(web), injected(web).matches(
                "(?s)comments_status: .*Comments loaded at \\d{4}-\\d+-\\d+ \\d+:\\d\\d [AP]M.*"));

        navigate(web, "show-comments://1001", true);
        // Whitespace around line breaks is removed so that the nested markup can be compared as
        // one string.
        String shown = injected(web).replaceAll("\\s*\n\\s*", "");
        assertTrue(shown, shown.contains("href='comments://1001'>Reload Comments</a>"));
        String comment = "<li><table class='post-header'><tr><td><span class='comment-number'>%d楼</span>"
                + "<span class='submitter'>%s</span></td><td class='timestamp'>2024-03-01</td></tr></table>"
                + "<div class='comment'>%s</div>";
        // Comments 3 and 5 are replies: each sits in a nested list inside the item of comment 2 or
        // comment 4.
        assertTrue(shown, shown.contains("<div id='comments'><ul>"
                + String.format(comment, 1, "bob", "Finally open!") + "</li>"
                + String.format(comment, 2, "carol", "Is it open at night?")
                + "<ul>" + String.format(comment, 3, "dave", "Until ten o'clock.") + "</li></ul></li>"
                + String.format(comment, 4, "erin", "Went there with the kids.")
                + "<ul>" + String.format(comment, 5, "bob", "Good to hear.") + "</li></ul></li></ul></div>"));

        long loadedAt = post.commentsTimestamp;
        navigate(web, "comments://1001", true);
        assertTrue(injected(web).contains("Loading comments"));
        StubSite.await(() -> !post.loaded);
        assertTrue(post.commentsTimestamp > loadedAt);
        // Three top-level entries (bob, carol, erin); the other two comments are nested under them
        // as replies.
        assertEquals(3, post.replyPosts.size());
    }

    @Test
    public void commentRules() throws Exception {
        launchFrontPage();
        ForumData front = ForumRepository.state.getForumData("Front Page");
        // 7001 is not a post on the site; it only gives the parser a fresh post to fill.
        PostData post = ForumRepository.getOrCreatePost("7001", front, null);
        String comment = "<div class='comment'><span class='step'>%d</span> <b class='cauthor'>%s</b>%s"
                + " <span class='cdate'>2024-03-05 10:00</span><div class='ctext'>%s</div></div>";
        // junk removed and the leading colon dropped; a reply on a later page nests under its comment
        assertTrue(ForumRepository.parseComments(Jsoup.parse(String.format(comment, 1, "ann", "",
                "<span class='quote-tag'>[quote]</span>:Hello <i>all</i> <a class='report' href='/r'>report</a>")), post));
        assertTrue(ForumRepository.parseComments(Jsoup.parse(String.format(comment, 2, "ben",
                " <span class='reply-to'>1</span>", ":: Hi")), post));
        PostData first = post.replyPosts.get(0);
        assertEquals(1, post.replyPosts.size());
        assertEquals("ann", first.submitter);
        assertEquals("Hello <i>all</i>", first.postContent);
        assertEquals("ben", first.replyPosts.get(0).submitter);
        // Only one of the two leading colons is dropped, leaving ": Hi".
        assertEquals(": Hi", first.replyPosts.get(0).postContent);
        // a page without comments ends the paging
        assertFalse(ForumRepository.parseComments(Jsoup.parse("<p>No more comments.</p>"), post));

        // post 1003 has no comments: one page is fetched; a post the site does not know has none to fetch
        PostData none = ForumRepository.getPost("Front Page", "1003");
        PostData unknown = ForumRepository.getOrCreatePost("gone", front, null);
        // Both loads start at page 1 with an empty callback chain, and one wait covers both.
        ForumRepository.loadCommentsPage(none, 1, new TaskCallbackChain());
        ForumRepository.loadCommentsPage(unknown, 1, new TaskCallbackChain());
        StubSite.await(() -> !none.loaded && !unknown.loaded);
        assertTrue(ForumRepository.buildCommentsStatusHtml(none, false).contains("No comments as of"));
        // A post found with zero comments and a post the site does not know get different status
        // texts.
        assertTrue(ForumRepository.buildCommentsStatusHtml(unknown, false).contains("Comments unavailable"));
    }

    static ForumBrowserView launchFrontPage() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        // A null pendingForumTask together with rows in the adapter means the front page has
        // finished loading.
        StubSite.await(() -> view.postAdapter.getCount() > 0 && view.pendingForumTask == null);
        return view;
    }

    /** The WebView asks its client before it opens a link (main frame) or a frame's source. */
    static void navigate(ShadowWebView web, String url, boolean mainFrame) {
        // A minimal request: hasGesture follows mainFrame, so a main-frame link looks like a user
        // tap.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return mainFrame; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // Each URL must be taken over by the app's client, which returns true instead of letting
        // the WebView load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(ForumBrowserView.instance.webView, request));
    }

    /** Runs the script the app last loaded into the page: each element id with the HTML its getter gives. */
    static String injected(ShadowWebView web) {
        Object js = web.getJavascriptInterface("jsObject");
        // Each match captures an element id and a getter name from one assignment in the loaded
        // javascript URL; the getter is then called with no arguments on jsObject.
        Matcher m = Pattern.compile("getElementById\\('(\\w+)'\\);\\s*element.outerHTML = window.jsObject.(\\w+)\\(\\);")
                .matcher(web.getLastLoadedUrl());
        StringBuilder sb = new StringBuilder();
        try {
            while (m.find()) {
                sb.append(m.group(1)).append(": ").append(js.getClass().getMethod(m.group(2)).invoke(js)).append('\n');
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as an assertion failure, so the test fails instead
            // of erroring.
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
