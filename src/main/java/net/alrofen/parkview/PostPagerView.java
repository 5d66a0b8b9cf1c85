/*
 * Full-screen image pager laid over another view. showPost attaches a black dim view and the pager
 * as covers of that view's InsetLayout root box, enters immersive mode and shows the given images
 * starting at the chosen one; hide undoes this and returns focus to the covered view. Touches
 * reach a zoom gesture detector first, and rotation is tracked through EdgeOrientationListener
 * only while the pager is shown.
 */
package net.alrofen.parkview;

import static com.dorrevex.android.AppInfo.log;
import static com.dorrevex.android.AppInfo.logError;
import static com.dorrevex.android.ViewStyles.disableImmersive;
import static com.dorrevex.android.ViewStyles.enableImmersive;
import static com.dorrevex.android.ViewStyles.isImmersive;
import static com.dorrevex.android.ViewStyles.showAndFocus;
import static com.dorrevex.android.ViewStyles.toggleImmersive;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import com.dorrevex.android.InsetLayout;
import com.dorrevex.android.layout.Box;

import java.util.List;

public class PostPagerView extends ViewPager implements View.OnClickListener {

    final ZoomGestureListener gestureHandler = new ZoomGestureListener(this);
    final View dimView;
    final GestureDetector gestureDetector;
    final OrientationEventListener orientationListener;
    ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this);
    View boundView;

    public PostPagerView(Context context) {
        super(context);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        setBackgroundColor(Color.TRANSPARENT);
        // Keeps one page on each side of the current image loaded.
        setOffscreenPageLimit(1);
        log("isFocusable(): ", isFocusable());
        log("isFocusableInTouchMode(): ", isFocusableInTouchMode());
        // The pager takes focus so that onKeyUp receives the back key while it is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestureDetector = new GestureDetector(context, gestureHandler);
        orientationListener = new EdgeOrientationListener(this, context);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        log("event: ", event);
        boolean consumed = true;
        // Back closes the pager and is reported as consumed; other keys go to ViewPager.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override public void onVisibilityChanged(View changedView, int visibility) {
        if(visibility == VISIBLE) requestFocus();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        log("ev: ", ev);
        // Two or more pointers reset the zoom and are not intercepted, so they pass on to the
        // child views.
        if(ev.getPointerCount() > 1) {
            gestureHandler.resetZoom();
        } else {
            boolean event_consumed = gestureDetector.onTouchEvent(ev);
            log("event_consumed: ", event_consumed);
            // A gesture the detector handles is intercepted; otherwise lifting a finger while
            // visible resets the zoom, and ViewPager decides, with any exception it throws logged
            // and treated as no interception.
            if(event_consumed) {
                intercept = true;
            } else {
                if(ev.getActionMasked() == MotionEvent.ACTION_UP && isVisible()) {
                    gestureHandler.resetZoom();
                }
                try {
                    intercept = super.onInterceptTouchEvent(ev);
                } catch(Exception ex) {
                    logError(ex.toString());
                }
            }
        }
        return intercept;
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        log("ev: ", ev);
        try {
            result = super.onTouchEvent(ev);
        } catch(Exception ex) {
            logError(ex.toString());
        }
        return result;
    }

    public void showPost(View under_view, List<String> image_urls, String image_url) {
        // Covers are added only when the underlying view changes, so repeated calls for the same
        // view do not add the dim view and pager twice.
        if(boundView != under_view) {
            boundView = under_view;
            boxHolder = InsetLayout.findInsetLayout(under_view);
            Box root_box = boxHolder.getRootBox();
            root_box.addCover(dimView);
            root_box.addCover(this);
        }
        InsetLayout.setShowUnderSystemWindows(true);
        enableImmersive();
        showAndFocus(this);
        dimView.setVisibility(VISIBLE);
        orientationListener.enable();
        pagerAdapter.setImageUrls(image_urls);
        setAdapter(pagerAdapter);
        // indexOf gives -1 when image_url is not in the list, which ViewPager clamps to the first
        // page.
        setCurrentItem(image_urls.indexOf(image_url), false);
    }

    public boolean isVisible() {
        return getVisibility() != GONE;
    }

    public void hide() {
        InsetLayout.setShowUnderSystemWindows(false);
        if(isImmersive()) disableImmersive(); else boxHolder.applyInsets();
        dimView.setVisibility(GONE);
        orientationListener.disable();
        setVisibility(GONE);
        // Focus goes back to the view the pager was bound to in showPost.
        showAndFocus(boundView);
    }

    @Override public void onClick(View view) {
        toggleImmersive();
    }

    InsetLayout boxHolder;
    /**
     * Last edge label set by EdgeOrientationListener, null until the first reading; each new label
     * makes the adapter reapply its rotations.
     */
    String edgeOnTop;

}
