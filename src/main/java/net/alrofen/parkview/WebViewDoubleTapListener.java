/*
 * Opens the image under a double tap in a ZoomableWebView in the image viewer. It reads the view's
 * hit test result for the touched element and acts only on images, or images inside links, that
 * have a URL.
 */
package net.alrofen.parkview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dorrevex.android.AppInfo;

class WebViewDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomableWebView webView;

    WebViewDoubleTapListener(final ZoomableWebView webView_) {
        webView = webView_;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        AppInfo.log("ev: ", ev);
        boolean consumed = false;

        final WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
            final int type = result.getType();
            final String extra = result.getExtra();
            AppInfo.log(
                "result: ", result, ", type: ", type, ", extra: ", extra);

            if ((type == WebView.HitTestResult.IMAGE_TYPE ||
                 type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) &&
                extra != null) {

                ForumBrowserView.openImage(extra);
                consumed = true;
            }
        }

        // ZoomableWebView ignores this return value and passes every touch on to the web view
        // anyway.
        return consumed;
    }

}
