/*
 * Lets a mostly vertical drag shrink and dim a PostPagerView, then on release either hides it or
 * springs it back. onScroll scales the pager and its dim layer while the drag goes on. onFling
 * restores them and decides by the fling's direction, and resetZoom animates both back to full
 * size.
 */
package net.alrofen.parkview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PostPagerView target;
    /**
     * Scale set by the last vertical drag. It starts at 0, so the first resetZoom always animates.
     */
    float lastScale;

    ZoomGestureListener(final PostPagerView target_) {
        this.target = target_;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final int p1 = e1.getPointerCount();
        final int p2 = e2.getPointerCount();
        AppInfo.logKeyValues("pointer count 1", p1, "pointer count 2", p2);
        final float x1 = e1.getX(), y1 = e1.getY();
        final float x2 = e2.getX(), y2 = e2.getY();
        final float dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        AppInfo.logKeyValues("dx", dx, "dy", dy, "dy / dx", dy / dx);

        target.dimView.setAlpha(1.0f);
        target.setScaleX(1.0f);
        target.setScaleY(1.0f);
        // Vertical means dy over dx above 1.5. With dx at 0 the float ratio is infinite, or NaN
        // when dy is also 0, and NaN counts as not vertical.
        if (dy / dx > 1.5f) {
            target.hide();
        } else {
            resetZoom();
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        final int p1 = e1.getPointerCount();
        final int p2 = e2.getPointerCount();
        AppInfo.logKeyValues("pointer count 1", p1, "pointer count 2", p2);
        final float x1 = e1.getX(), y1 = e1.getY();
        final float x2 = e2.getX(), y2 = e2.getY();
        final float dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        AppInfo.logKeyValues("dx", dx, "dy", dy, "dy / dx", dy / dx);

        if (dy / dx > 1.5f) {
            final int height = target.getHeight();
            // Shrinks twice as fast as the finger moves, with a floor at half size. Example: a
            // height of 1000 and a dy of 200 give 0.6, while a dy of 300 gives 0.4, which is
            // raised to 0.5.
            final float scale = (height - dy * 2f) / height;
            final float min_scale = 0.5f;
            final float currentScale = scale < min_scale ? min_scale : scale;

            target.dimView.setAlpha(currentScale);
            target.setScaleX(currentScale);
            target.setScaleY(currentScale);

            lastScale = currentScale;
        }

        return false;
    }

    void resetZoom() {
        if (lastScale != 1.0f) {
            ViewPropertyAnimator anim = ViewStyles.createDefaultAnimator(target.dimView);
            anim.alpha(1.0f);
            anim.start();

            anim = ViewStyles.createDefaultAnimator(target);
            anim.scaleX(1.0f);
            anim.scaleY(1.0f);
            anim.start();
        }
    }
}
