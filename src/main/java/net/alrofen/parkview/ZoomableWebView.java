/*
 * A web view for post pages with pinch zoom but no on-screen zoom buttons, a text zoom kept
 * between half and twice the device default, and a double-tap detector that opens tapped images.
 * The text zoom lives in ForumRepository.state, so it carries across views. The increase and
 * decrease methods step it by 10 within those bounds and apply it at once.
 */
package net.alrofen.parkview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrevex.android.AppInfo;

public class ZoomableWebView extends WebView {
    private GestureDetector gestureDetector;
    private WebSettings settings;
    private final int defaultTextZoom, minTextZoom, maxTextZoom;

    @SuppressWarnings({ "deprecation", "NewApi" })
    public ZoomableWebView(final Context context) {
        super(context);

        setFocusable(false);
        setFocusableInTouchMode(false);

        this.settings = getSettings();
        this.settings.setBuiltInZoomControls(true);
        this.settings.setDisplayZoomControls(false);

        this.defaultTextZoom = this.settings.getTextZoom();
        // Example: a default of 100 gives bounds of 50 to 200.
        this.minTextZoom = this.defaultTextZoom / 2;
        this.maxTextZoom = this.defaultTextZoom * 2;
        AppInfo.log("defaultTextZoom: ", this.defaultTextZoom);

        // A stored 0 means no zoom has been chosen yet, so the default is recorded and the
        // settings are left as they are. A stored 250 would be clamped to 200 before being
        // applied.
        if (ForumRepository.state.postTextZoom == 0) {
            ForumRepository.state.postTextZoom = this.defaultTextZoom;
        } else {
            if (ForumRepository.state.postTextZoom < minTextZoom) {
                ForumRepository.state.postTextZoom = minTextZoom;
            } else if (ForumRepository.state.postTextZoom > maxTextZoom) {
                ForumRepository.state.postTextZoom = maxTextZoom;
            }
            this.settings.setTextZoom(ForumRepository.state.postTextZoom);
        }

        this.gestureDetector = new GestureDetector(
            context, new WebViewDoubleTapListener(this));
    }

    public void resetTextZoom() {
        ForumRepository.state.postTextZoom = defaultTextZoom;
        this.settings.setTextZoom(defaultTextZoom);
    }

    public boolean canDecreaseTextZoom() {
        return ForumRepository.state.postTextZoom > minTextZoom;
    }

    public void decreaseTextZoom() {
        // From 55 with a minimum of 50, one step gives 45, which is clamped to 50.
        ForumRepository.state.postTextZoom -= 10;
        if (ForumRepository.state.postTextZoom < minTextZoom) {
            ForumRepository.state.postTextZoom = minTextZoom;
        }
        this.settings.setTextZoom(ForumRepository.state.postTextZoom);
    }

    public boolean canIncreaseTextZoom() {
        return ForumRepository.state.postTextZoom < maxTextZoom;
    }

    public void increaseTextZoom() {
        ForumRepository.state.postTextZoom += 10;
        if (ForumRepository.state.postTextZoom > maxTextZoom) {
            ForumRepository.state.postTextZoom = maxTextZoom;
        }
        this.settings.setTextZoom(ForumRepository.state.postTextZoom);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector sees every event first, but the web view still handles the event whatever
        // the detector found.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
