/*
 * Shows or hides the forum browser's loading indicator when run; PostWebViewClient queues
 * instances of it on the UI handler.
 */
package net.alrofen.parkview;

import com.dorrevex.android.ViewStyles;

final class IndicatorRunnable implements Runnable {
    final boolean visible;

    IndicatorRunnable(final boolean visible_) {
        this.visible = visible_;
    }

    @Override
    public void run() {
        if (ViewStyles.canShowDialog()) {
            ForumBrowserView.setLoading(this.visible);
        }
    }
}
