/*
 * Turns device rotation readings into one of four edge labels and stores the label on the pager,
 * asking its adapter to reapply rotations only when the label changes.
 */
package net.alrofen.parkview;

import static com.dorrevex.android.AppInfo.log;

import android.content.Context;
import android.view.OrientationEventListener;

class EdgeOrientationListener extends OrientationEventListener {

    final PostPagerView pager;

    EdgeOrientationListener(PostPagerView pager, Context context) {
        super(context);
        this.pager = pager;
    }

    @Override public void onOrientationChanged(int orientation) {
        String edge_on_top = "Unknown Edge On Top";
        // The ranges leave gaps (40 to 50, 130 to 140, 220 to 230 and 310 to 320 degrees, ends
        // included) that give the unknown label: 90 gives left, 45 gives unknown, and
        // ORIENTATION_UNKNOWN is excluded so it cannot pass the under-40 test.
        if(orientation != ORIENTATION_UNKNOWN && (orientation < 40 || orientation > 320)) {
            edge_on_top = "Top Edge On Top";
        } else if(orientation > 50 && orientation < 130) {
            edge_on_top = "Left Edge On Top";
        } else if(orientation > 140 && orientation < 220) {
            edge_on_top = "Bottom Edge On Top";
        } else if(orientation > 230 && orientation < 310) {
            edge_on_top = "Right Edge On Top";
        }
        if(edge_on_top != pager.edgeOnTop) {
            log("orientation: ", orientation, ", edge_on_top: ", edge_on_top);
            pager.edgeOnTop = edge_on_top;
            pager.pagerAdapter.reapplyRotations();
        }
    }

}
