/*
 * Records a forum as recently used, rebuilds the activity's forum list and re-checks the row at
 * the stored position, as one step that can be posted to run later.
 */
package net.alrofen.parkview;

import com.dorrevex.android.AppInfo;

class RefreshCellsRunnable implements Runnable {

    final ForumBrowserView activity;
    final String forumName;
    final int position;

    RefreshCellsRunnable(ForumBrowserView activity, String forumName, int position) {
        this.activity = activity;
        this.forumName = forumName;
        this.position = position;
    }

    @Override public void run() {
        AppInfo.log("* * * * * * * * * * Updating all list cells. * * * * * * * * * *");
        ForumRepository.state.addRecentForum(forumName);
        activity.loadForumList();
        activity.forumList.setItemChecked(position, true);
    }

}
