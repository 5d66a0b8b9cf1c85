package com.dorrevex.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * The post WebView's chrome client. A page element that asks for full screen (a video) is shown in
 * a ScreenHostView laid over the whole activity, in immersive mode; the back key or the page
 * itself (onHideCustomView) takes it away again and gives focus back to the view that had it.
 */
public class ScreenController extends WebChromeClient {

    final View owner;

    private ScreenHostView hostView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private View previousFocus;
    private boolean wasImmersive;

    public ScreenController(View owner) {
        this.owner = owner;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        AppInfo.log("view: ", view);
        // Only one full-screen view at a time; a second request is refused at once.
        if (customView != null) {
            // Telling the page at once that the view is hidden lets it carry on as if full screen
            // had ended.
            callback.onCustomViewHidden();
            return;
        }
        if (hostView == null) {
            // The host view is created on first use and kept for later requests.
            hostView = new ScreenHostView(this, owner.getContext());
        }
        customView = view;
        customViewCallback = callback;

        Activity activity = ViewStyles.activity;
        // These are saved now so leaveFullScreen can restore the focus. It turns immersive mode
        // off only if it was off before.
        previousFocus = activity.getCurrentFocus();
        wasImmersive = ViewStyles.isImmersive();

        hostView.addContent(view);
        hostView.setLayoutParams(ViewStyles.createLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The host goes on the decor view so it covers the whole window, bars included.
        ViewStyles.attachView((ViewGroup)activity.getWindow().getDecorView(), hostView);
        ViewStyles.enableImmersive();
        // The host takes focus so that it gets the back key.
        hostView.requestFocus();
    }

    @Override
    public void onHideCustomView() {
        leaveFullScreen();
    }

    /**
     * The host view's back key.
     */
    public void onBack() {
        leaveFullScreen();
    }

    private void leaveFullScreen() {
        if (customView != null) {
            View view = customView;
            CustomViewCallback callback = customViewCallback;
            // Cleared first: telling the page may bring it back here through onHideCustomView.
            customView = null;
            customViewCallback = null;

            hostView.removeContent(view);
            // The host may already have been detached, in which case there is nothing to remove.
            ViewGroup parent = (ViewGroup)hostView.getParent();
            if (parent != null) {
                parent.removeView(hostView);
            }
            if (!wasImmersive) {
                ViewStyles.disableImmersive();
            }
            if (previousFocus != null) {
                previousFocus.requestFocus();
                previousFocus = null;
            }
            // The page is told last, once the view is gone and the focus restored.
            callback.onCustomViewHidden();
        }
    }
}
