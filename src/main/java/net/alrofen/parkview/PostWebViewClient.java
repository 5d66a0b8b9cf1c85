/*
 * Serves a post page's web view. It answers image requests from a file cache or by downloading
 * them, handles in-page links that expand replies or show comments, and rewrites parts of the page
 * through injected JavaScript that calls back into this object as "jsObject". injectHtml records
 * the post in currentPost, and the script then asks the getter methods for fresh HTML. reset
 * creates the three task callbacks that link handling passes to downloads, and each callback acts
 * only while it is still the one held here. A static count of image downloads drives a loading
 * indicator.
 */
package net.alrofen.parkview;

import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import misc.UrlFetcher;

/**
 * Handles post images and logic around expanding reply post
 * content.
 */
public class PostWebViewClient extends WebViewClient {

    /**
     * Registers itself as the web view's client and JavaScript bridge; the "jsObject" name must
     * match the one that injectHtml writes into its scripts.
     */
    public PostWebViewClient(final WebView webView_) {
        webView_.setWebViewClient(this);
        webView_.getSettings().setJavaScriptEnabled(true);
        webView_.addJavascriptInterface(this, "jsObject");

        downloader.setTimeout(7 * 1000);
        downloader.setUserAgent(ForumRepository.getUserAgent());
    }

    public void reset() {
        // Replacing the callbacks means a still-running task reports to an old instance, which
        // then ignores the outcome.
        expandedPosts.clear();
        commentsShown = false;
        downloadingImageCount = 0;
        replyContentCallback = new ReplyContentCallback(this);
        commentsCallback = new CommentsCallback(this);
        loginPostCallback = new LoginPostCallback(this);
    }

    private final UrlFetcher downloader = new UrlFetcher();

    @Override
    public WebResourceResponse shouldInterceptRequest(
        final WebView view, final String url) {

        debug("request_url: ", url);
        // Only images that belong to the post go through the cache; every other request returns
        // null below and loads as usual.
        if (url != null && ForumBrowserView.isImageUrlInPost(url)) {
            CacheFileInfo cacheFileInfo = ForumRepository.getCacheFileInfo(url);
            File imageFile = null;

            if (cacheFileInfo == null) {
                debug("point 1: cache miss");
                cacheFileInfo = new CacheFileInfo();
            } else {
                debug("point 2.1: cache hit: ", cacheFileInfo);
                imageFile = cacheFileInfo.getFile();

                debug("point 2.2");
                // A cache entry whose file is missing, is not a regular file, or is empty is
                // dropped, and the image is downloaded again.
                if ((! imageFile.isFile()) ||
                    (imageFile.exists() && imageFile.length() == 0)) {
                    debug("point 2.3: delete bad cache file");
                    imageFile.delete();
                    ForumRepository.removeCacheFileInfo(url);
                    imageFile = null;
                }
                debug("point 2.4");
            }

            if (imageFile == null) {
                try {
                    final String rewrittenURL = rewriteUrl(url);
                    debug("point 3.1: openning URL for download: ", rewrittenURL);

                    // Counted before the connection opens, so the indicator shows during the
                    // connect; the IOException path below balances the count.
                    beginDownload();
                    final URLConnection connection = downloader.openUrl(rewrittenURL);
                    cacheFileInfo.mimeType = connection.getContentType();
                    debug("point 3.2: openned URL for download, mimeType: ",
                        cacheFileInfo.mimeType);

                    // The body streams through ImageCacheInputStream, which is given the original
                    // URL and cache entry rather than the rewritten URL.
                    return new WebResourceResponse(
                        cacheFileInfo.mimeType, null, new ImageCacheInputStream(
                            connection.getInputStream(), url, cacheFileInfo));
                } catch (final IOException e) {
                    endDownload();
                    AppInfo.logError(e);
                }

            } else {
                debug("point 4: returning cached file");

                try {
                    return new WebResourceResponse(
                        cacheFileInfo.mimeType, null, new FileInputStream(imageFile));
                } catch (final FileNotFoundException e) {
                    AppInfo.logError(e);
                }
            }

            // Reached when a download or a cached file could not be opened; returning null then
            // leaves the request to the web view.
            debug("point 5: failed to create response");
        }

        return null;
    }

    /**
     * Applies the configured URL transformations to an image URL.
     */
    String rewriteUrl(String url) {
        // Each entry is a two-item list of pattern and replacement. Patterns arrive as strings and
        // are compiled on first use, then stored back into the list; compilation ignores case,
        // ignores whitespace and # comments in the pattern, and lets a dot match newlines.
        final List<List> urlTransformations =
            (List<List>) ForumRepository.getRawSetting("general", "URL-tranformations");
        for (List transformation : urlTransformations) {
            Object pattern = transformation.get(0);
            final String replacement = (String)transformation.get(1);
            debug("regex: ", pattern, ", replacement: ", replacement);

            if (pattern instanceof String) {
                pattern = Pattern.compile((String)pattern,
                    Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL);
                transformation.set(0, pattern); // cache it
            }

            final Matcher matcher = ((Pattern)pattern).matcher(url);
            // The first matching pattern wins, and only its group 1 is replaced, so each pattern
            // needs at least one group. Example: the pattern "_(small)\." with the replacement
            // "large" turns "a/x_small.jpg" into "a/x_large.jpg".
            if (matcher.find()) {
                url = url.substring(0, matcher.start(1)) + replacement + url.substring(matcher.end(1));
                break;
            }
        }

        return url;
    }

    void collectImageUrls(
        final PostData post, final List imageUrls) {
        // Walks the reply tree depth-first, in order, and adds images only from posts that are
        // currently expanded.
        if (post.imageURLs != null && expandedPosts.contains(post)) {
            imageUrls.addAll(post.imageURLs);
        }

        if (post.replyPosts != null) {
            for (PostData reply : post.replyPosts) {
                collectImageUrls(reply, imageUrls);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        final WebView webView_, final String url) {

        debug("shouldOverrideUrlLoading(", url, ")");

        this.webView = webView_;
        if (url.startsWith("post://")) {
            ForumBrowserView.displayPost(
                ForumRepository.getPostFromPostUrl(url));

        } else if (url.startsWith("content://")) {
            final PostData post = ForumRepository.getPostFromContentUrl(url);

            // Content is fetched only when it is missing. The reply is toggled at once, and
            // ReplyContentCallback expands it again once the content arrives.
            if (post.postContent == null) {
                ForumRepository.loadPost(post, replyContentCallback);
            }

            setReplyExpanded(post, ! expandedPosts.contains(post));

        } else if (url.startsWith("comments://")) {
            final PostData post = ForumRepository.getPostFromCommentsUrl(url);

            ForumRepository.loadCommentsPage(
                post, 1, commentsCallback);
            // Redraws the status line at once, before page 1 has loaded, and again from
            // CommentsCallback when it does.
            loadCommentsStatus(post);

        } else if (url.startsWith("show-comments://")) {
            commentsShown = true;
            final PostData post = ForumRepository.getPostFromShowCommentsUrl(url);
            loadCommentsAndStatus(post);
        }

        // Always true, so the web view itself never navigates to a clicked link.
        return true;
    }

    /**
     * Number of image downloads in flight, shared across instances and guarded by the class lock.
     */
    static int downloadingImageCount;

    static synchronized void beginDownload() {
        // Only the step from 0 to 1 shows the indicator, so overlapping downloads post it once.
        if (downloadingImageCount == 0) {
            postDownloadIndicator(true);
        }
        ++downloadingImageCount;
        debug("tells the logging system to log objects that follow in 'key: value, key: value...' format",
            "downloadingImageCount", downloadingImageCount);
    }

    static synchronized void endDownload() {
        // Downloads that were running when reset zeroed the count do not take it below zero.
        downloadingImageCount = Math.max(0, downloadingImageCount - 1);
        debug("tells the logging system to log objects that follow in 'key: value, key: value...' format",
            "downloadingImageCount", downloadingImageCount);
        if (downloadingImageCount <= 0) {
            postDownloadIndicator(false);
        }
    }

    /**
     * Posts a request to show or hide the loading indicator on the
     * UI thread.
     */
    static void postDownloadIndicator(final boolean visible) {
        // Nothing is posted when no dialog can show, and IndicatorRunnable checks again when it
        // runs.
        if (ViewStyles.canShowDialog()) {
            AppInfo.handler.post(new IndicatorRunnable(visible));
        }
    }

    ReplyContentCallback replyContentCallback;
    CommentsCallback commentsCallback;
    LoginPostCallback loginPostCallback;

    private WebView webView;
    private PostData currentPost;
    private HashSet expandedPosts = new HashSet(61);
    private boolean commentsShown;

    /**
     * Show or hide reply post content.
     */
    void setReplyExpanded(final PostData post, final boolean expanded) {
        if (expanded) {
            expandedPosts.add(post);
        } else {
            expandedPosts.remove(post);
        }

        injectHtml(post, ForumRepository.getContentElementId(post),
            "getReplyPostContentHTML()");
    }

    @JavascriptInterface
    public String getReplyPostContentHTML() {
        // Runs on the JavaScript bridge during the injected script and reads the post that
        // injectHtml stored last.
        final boolean contentExpanded = expandedPosts.contains(currentPost);
        return ForumRepository.renderPostContent(currentPost, contentExpanded);
    }

    /**
     * Must be invoked from UI thread.
     */
    void loadCommentsStatus(final PostData post) {
        injectHtml(post, "comments_status", "getCommentsStatusHTML()");
    }

    /**
     * Must be invoked from UI thread.
     */
    void loadCommentsAndStatus(final PostData post) {
        injectHtml(post,
            "comments_status", "getCommentsStatusHTML()",
            "comments", "getCommentsHTML()");
    }

    /**
     * Must be invoked from UI thread.
     */
    void injectHtml(final PostData post, final String... args) {
        // Stored before the script loads, because the JavaScript getters render whatever post this
        // field holds when they are called.
        currentPost = post;

        final StringBuilder code = new StringBuilder(1024);
        code.append("javascript:(function() {\n");
        code.append("\tvar element;\n");

        String id = null;
        // Arguments come in pairs of element id and getter call, and a trailing unpaired id is
        // ignored. Example: the four arguments from loadCommentsAndStatus set id on the first,
        // emit on the second, set id on the third and emit on the fourth.
        for (String value : args) {
            if (id != null) {
                code.append("\telement = document.getElementById('").append(id).append("');\n");
                // The whole element is replaced, so the returned HTML must carry the same id for a
                // later injection to find it again.
                code.append("\telement.outerHTML = window.").append("jsObject").append(".").append(value).append(";\n");
                // Nulling value also clears id, so the next argument is read as a new element id.
                value = null;
            }
            id = value;
        }

        code.append("})();");

        final String codeStr = code.toString();
        debug("js: ", codeStr);
        webView.loadUrl(codeStr);
    }

    @JavascriptInterface
    public String getCommentsStatusHTML() {
        return ForumRepository.buildCommentsStatusHtml(currentPost, commentsShown);
    }

    @JavascriptInterface
    public String getCommentsHTML() {
        return ForumRepository.buildCommentsHtml(currentPost, commentsShown);
    }

    // ------------------------------------------------------------- //
    // logging
    // ------------------------------------------------------------- //

    public static final boolean debug = false;

    public static void debug(final Object... message) {
        // With debug false these calls log nothing, though their arguments are still built.
        if (debug) {
            AppInfo.log(message);
        }
    }
}
