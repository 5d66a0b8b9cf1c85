/*
 * Checks how the images of an open post are served to the WebView and shown in the image viewer.
 * PostWebViewClient.shouldInterceptRequest answers an image URL with a streamed download, with the
 * cached file, or with a new download when the cache file is empty, and the refresh button shows
 * the spinner while a download runs. ForumRepository records each cached image and has those
 * records back after a restart. A double tap on an image, made from MotionEvents and a WebView
 * hit-test result, opens PostPagerView with one page for each image of the post and its expanded
 * replies. The viewer tests then check placeholders, rotation, dragging to close, the immersive
 * toggle and animated GIFs.
 */
package net.alrofen.parkview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import uk.co.senab.photoview.PhotoView;

/**
 * Issue 7: the open post's images, downloaded through the app's WebView client and cached, and the
 * image viewer that a double tap on one of them opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PostImagesTest {

    /** Taps Tech Talk in the forum list, then its first post, 2001, and waits for its content. */
    static ForumBrowserView openPost2001() throws Exception {
        ForumBrowserView view = ForumBrowserView.instance;
        // The forum list fills in the background, so wait for Tech Talk and for no pending forum
        // load before clicking.
        StubSite.await(() -> forumIndex(view, "Tech Talk") >= 0 && view.pendingForumTask == null);
        int forum = forumIndex(view, "Tech Talk");
        view.forumList.getCellView(forum).performClick();
        // Waiting for 2001 at the top keeps the click from landing on a post of another forum.
        StubSite.await(() -> view.postAdapter.getCount() > 0
                && "2001".equals(((PostData) view.postAdapter.getItem(0)).postId));
        view.postList.getCellView(0).performClick();
        StubSite.await(() -> view.currentPost != null && view.currentPost.postContent != null);
        return view;
    }

    static int forumIndex(ForumBrowserView view, String name) {
        for (int i = 0; i < view.forumAdapter.getCount(); i++) {
            // Items are matched by equals on the name; -1 means the forum is not listed.
            if (name.equals(view.forumAdapter.getItem(i))) return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    static boolean spinning(ForumBrowserView view) {
        // Index 0 holds the left compound drawable, which is spinnerIcon while a download runs.
        return view.refreshPostButton.getCompoundDrawables()[0] == view.spinnerIcon;
    }

    @Test
    public void postImagesAreDownloadedCachedAndKept() throws Exception {
        ActivityController<MainActivity> activity = StubSite.launch();
        ForumBrowserView view = openPost2001();
        PostWebViewClient client = view.webViewClient;
        String gif = (String) view.currentPost.imageURLs.get(1);
        assertTrue(gif.endsWith("/pics/thumb/dot.gif"));

        // The first request downloads: the response streams the bytes, and the spinner runs until
        // the stream has been read to the end.
        WebResourceResponse first = client.shouldInterceptRequest(view.webView, gif);
        StubSite.await(() -> spinning(view));
        byte[] bytes = readAll(first.getData());
        StubSite.await(() -> !spinning(view));
        // the profile turns the thumb into the full picture, 16 pixels wide
        assertEquals("image/gif", first.getMimeType());
        // A GIF header holds the logical screen width as a little-endian 16-bit value in bytes 6
        // and 7; 16 means the full picture arrived, not the thumb.
        assertEquals(16, (bytes[6] & 0xFF) | (bytes[7] & 0xFF) << 8);
        CacheFileInfo info = ForumRepository.getCacheFileInfo(gif);
        assertTrue(info.isGIF);
        // The cache file is named by the hex SHA-1 digest of its bytes and lies in
        // AppInfo.cacheDirectory.
        assertEquals(AppInfo.toHex(MessageDigest.getInstance("SHA").digest(bytes)), info.fileName);
        assertEquals(AppInfo.cacheDirectory, info.getFile().getParentFile());

        WebResourceResponse cached = client.shouldInterceptRequest(view.webView, gif);
        // Once the image is cached, the response reads straight from the file.
        assertTrue(cached.getData() instanceof FileInputStream);
        assertArrayEquals(bytes, readAll(cached.getData()));

        // Truncating the cache file to zero bytes makes the next request download again through
        // ImageCacheInputStream, with the same bytes as before.
        new FileOutputStream(info.getFile()).close();
        WebResourceResponse again = client.shouldInterceptRequest(view.webView, gif);
        assertTrue(again.getData() instanceof ImageCacheInputStream);
        assertArrayEquals(bytes, readAll(again.getData()));

        // a download closed before any byte is read: no cache entry, and the indicator stops
        String png = (String) view.currentPost.imageURLs.get(0);
        WebResourceResponse dropped = client.shouldInterceptRequest(view.webView, png);
        StubSite.await(() -> spinning(view));
        dropped.getData().close();
        StubSite.await(() -> !spinning(view));
        // Closing the stream before any byte is read leaves no cache entry for the URL.
        assertNull(ForumRepository.getCacheFileInfo(png));

        // A null response lets the WebView load the URL itself, as WebViewClient defines.
        assertNull(client.shouldInterceptRequest(view.webView,
                "http://forum.parkview-site.example:38380/pics/thumb/harbor.png"));

        activity.pause().stop().destroy();
        // Clearing the in-memory imageMappings before the relaunch means the last check can only
        // pass if the mapping is read back from storage at start.
        ForumRepository.imageMappings = new HashMap();
        StubSite.launch();
        StubSite.await(() -> ForumRepository.getCacheFileInfo(gif) != null);
        assertEquals(info.fileName, ForumRepository.getCacheFileInfo(gif).fileName);
    }

    /** A touch event as Android delivers it, ms into the gesture that started at start. */
    static void touch(View target, long start, int action, long ms, float x, float y) {
        // MotionEvent.obtain takes the gesture's down time and the event time; recycle hands the
        // event back to Android's pool after dispatch.
        MotionEvent event = MotionEvent.obtain(start, start + ms, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Downloads an image of the open post as the WebView would, then double taps on it. */
    static PostPagerView openImage(ForumBrowserView view, String url) throws Exception {
        // Reading the whole response first caches the image before the viewer needs it.
        readAll(view.webViewClient.shouldInterceptRequest(view.webView, url).getData());
        // The hit-test result makes a touch on the WebView report an image with this URL.
        shadowOf(view.webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        long t = SystemClock.uptimeMillis();
        // Two taps of 50 ms each, the second starting 120 ms after the first, make a double tap.
        touch(view.webView, t, MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(view.webView, t, MotionEvent.ACTION_UP, 50, 50, 50);
        touch(view.webView, t + 120, MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(view.webView, t + 120, MotionEvent.ACTION_UP, 50, 50, 50);
        // Wait until the viewer is visible and has one child for each adapter page, so the page
        // checks can see every page.
        StubSite.await(() -> view.imageViewer != null && view.imageViewer.isVisible()
                && view.imageViewer.getChildCount() == view.imageViewer.getAdapter().getCount());
        return view.imageViewer;
    }

    /** Late Show's post 6001 has no images of its own; its reply 6002 has one. */
    @Test
    public void imageOfAnExpandedReplyOpensInAPostWithoutImages() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        StubSite.await(() -> forumIndex(view, "Late Show") >= 0 && view.pendingForumTask == null);
        view.forumList.getCellView(forumIndex(view, "Late Show")).performClick();
        StubSite.await(() -> view.postAdapter.getCount() > 0
                && "6001".equals(((PostData) view.postAdapter.getItem(0)).postId));
        view.postList.getCellView(0).performClick();
        StubSite.await(() -> view.currentPost != null && view.currentPost.postContent != null);
        assertNull(view.currentPost.imageURLs);
        PostData reply = (PostData) view.currentPost.replyPosts.get(0);
        // Following the reply's content URL expands the reply and fills in its imageURLs.
        view.webViewClient.shouldOverrideUrlLoading(view.webView, ForumRepository.getContentUrl(reply));
        StubSite.await(() -> reply.imageURLs != null);

        // The viewer has one page, because the reply's image is the only one.
        assertEquals(1, openImage(view, (String) reply.imageURLs.get(0)).getChildCount());
    }

    static Drawable page(PostPagerView pager, int child) {
        return ((PhotoView) pager.getChildAt(child)).getDrawable();
    }

    @Test
    public void doubleTapOpensTheImageViewer() throws Exception {
        ActivityController<MainActivity> activity = StubSite.launch();
        ForumBrowserView view = openPost2001();
        PostData reply = (PostData) view.currentPost.replyPosts.get(0);
        view.webViewClient.shouldOverrideUrlLoading(view.webView, ForumRepository.getContentUrl(reply));
        StubSite.await(() -> reply.imageURLs != null);

        // sunset.png and dot.gif of the post, dot.gif of the expanded reply; at the tapped one
        PostPagerView pager = openImage(view, (String) view.currentPost.imageURLs.get(1));
        assertEquals(3, pager.getChildCount());
        // Position 1 is dot.gif of the post, the image that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // sunset.png, not cached yet, shows the placeholder; dot.gif its full 16 pixels
        int placeholders = 0;
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = ((BitmapDrawable) page(pager, i)).getBitmap();
            if (bitmap == pager.pagerAdapter.placeholderBitmap) placeholders++;
            else assertEquals(16, bitmap.getWidth());
        }
        // Exactly one page holds the placeholderBitmap; every other page's bitmap is 16 pixels
        // wide.
        assertEquals(1, placeholders);

        // the bottom edge on top turns the pictures upside down
        pager.orientationListener.onOrientationChanged(180);
        float[] values = new float[9];
        ((PhotoView) pager.getChildAt(0)).getDisplayMatrix().getValues(values);
        // Turning by 180 degrees gives negative scale factors on both axes.
        assertTrue(values[Matrix.MSCALE_X] < 0 && values[Matrix.MSCALE_Y] < 0);

        long t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, 0, 100, 100);
        // Four moves, 30 px further down every 10 ms, drag the pager; its vertical scale shrinks
        // while it follows the finger, and the release 150 px down closes the viewer.
        for (int i = 1; i <= 4; i++) touch(pager, t, MotionEvent.ACTION_MOVE, 10 * i, 100, 100 + 30 * i);
        assertTrue(pager.getScaleY() < 1);
        touch(pager, t, MotionEvent.ACTION_UP, 50, 100, 250);
        assertFalse(pager.isVisible());

        openImage(view, (String) reply.imageURLs.get(0));
        // Opening the viewer again turns immersive mode on.
        assertTrue(ViewStyles.isImmersive());
        t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(pager, t, MotionEvent.ACTION_UP, 30, 100, 100);
        // After a single tap, advancing the main looper by 400 ms lets the delayed single-tap
        // handling run, which leaves immersive mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(ViewStyles.isImmersive());
        // Back closes the viewer.
        StubSite.pressBack(activity.get());
        assertFalse(pager.isVisible());

        // blink.gif of front-page post 1002 has three frames: it shows as an animation
        PostData post = ForumRepository.getPost("Front Page", "1002");
        // The post is opened through its post URL as a WebView link would be; the wait checks that
        // it became currentPost and has its image list.
        view.webViewClient.shouldOverrideUrlLoading(view.webView, ForumRepository.getPostUrl(post));
        StubSite.await(() -> view.currentPost == post && post.imageURLs != null);
        openImage(view, (String) post.imageURLs.get(0));
        // The viewer is read through pager; its first page holds an AnimationDrawable with one
        // frame for each GIF frame.
        AnimationDrawable animation = (AnimationDrawable) page(pager, 0);
        assertEquals(3, animation.getNumberOfFrames());
    }
}
