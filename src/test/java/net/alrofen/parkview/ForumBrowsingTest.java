/*
 * Drives the forum list and the post list of a launched MainActivity against the stub site. It
 * checks the list order after taps, paging with prefetched pages, the connection error dialog and
 * its retry, and restoring the browsing state after the activity is destroyed. The launch helper
 * keeps the controller and waits until the front page and both forum lists are in. forumRows turns
 * the forum list into strings, with section headers in brackets, so that whole sections can be
 * compared with List and Set equality.
 */
package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** The forum list, the pages of a forum, the connection error dialog and the saved state. */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowsingTest {

    /** Launches MainActivity and waits until the front page and both forum lists are in. */
    private ActivityController<MainActivity> controller;

    private ForumBrowserView launch() throws Exception {
        // The controller is kept so a test can destroy this activity before launching again.
        controller = StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        StubSite.await(() -> view.pendingForumTask == null && view.postAdapter.getCount() > 0
                && forumRows(view).contains("Late Show") && forumRows(view).contains("Travel"));
        return view;
    }

    /** The rows of the forum list, section titles in brackets. */
    private static List<String> forumRows(ForumBrowserView view) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.forumAdapter.getCount(); i++) {
            String text = StubSite.texts(view.forumList.getCellView(i));
            // Brackets keep a header from matching a forum with the same text.
            rows.add(view.forumAdapter.isSectionHeader(i) ? "[" + text + "]" : text);
        }
        return rows;
    }

    private static void tapForum(ForumBrowserView view, String name) {
        view.forumList.getCellView(forumRows(view).indexOf(name)).performClick();
        // idleFor moves the main looper's clock forward two seconds, so the animation finishes
        // before rows are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the row's move animation
    }

    private static String firstPostRow(ForumBrowserView view) {
        return StubSite.texts(view.postList.getCellView(0));
    }

    @Test
    public void forumListMovesTappedForumUpAndTogglesWithTheTitle() throws Exception {
        ForumBrowserView view = launch();
        // the Forums section holds the front page's links and the adult section's, in the order they came in
        assertEquals(List.of("[Recent]", "Front Page", "[Forums]"), forumRows(view).subList(0, 3));
        assertEquals(Set.of("Tech Talk", "Travel", "Night Lounge", "Late Show"),
                Set.copyOf(forumRows(view).subList(3, 7)));

        tapForum(view, "Travel");
        StubSite.await(() -> view.pendingForumTask == null && firstPostRow(view).startsWith("Trains along"));
        // Travel moves from Forums into Recent under Front Page: [Recent], 2 forums, [Forums] and
        // 3 forums still make 7 rows.
        assertEquals(List.of("[Recent]", "Front Page", "Travel", "[Forums]"), forumRows(view).subList(0, 4));
        assertEquals(7, forumRows(view).size());
        // Row 2 is now Travel, and activation marks the current forum.
        assertTrue(view.forumList.getCellView(2).isActivated());
        assertEquals("Travel", view.forumTitle.getText().toString());

        tapForum(view, "Front Page");
        StubSite.await(() -> firstPostRow(view).startsWith("City opens"));
        assertTrue(view.forumList.getCellView(1).isActivated());
        assertFalse(view.forumList.getCellView(2).isActivated());

        // While the forum list is hidden, the first post row includes the post id 1001; when the
        // list is shown again, the id is gone.
        view.forumTitle.performClick();
        assertEquals(View.GONE, view.forumList.getVisibility());
        StubSite.await(() -> firstPostRow(view).contains("1001"));
        view.forumTitle.performClick();
        assertEquals(View.VISIBLE, view.forumList.getVisibility());
        assertFalse(firstPostRow(view).contains("1001"));
    }

    @Test
    public void arrowsAndRefreshMoveThroughThePages() throws Exception {
        ForumBrowserView view = launch();
        tapForum(view, "Tech Talk");
        StubSite.await(() -> view.pendingForumTask == null && firstPostRow(view).startsWith("Which phone"));
        assertFalse(view.previousPageButton.isEnabled());
        // the next pages were fetched ahead: the arrow shows page 2 at once
        StubSite.await(() -> !ForumRepository.state.getForumData("Tech Talk").getPageData(1).posts.isEmpty());
        view.nextPageButton.performClick();
        // There is no wait here: page 2 must show at once from the prefetched data.
        assertEquals("Pg. 2", view.pageLabel.getText().toString());
        assertTrue(StubSite.texts(view.forumHeader).contains("Page 2"));
        assertTrue(firstPostRow(view).startsWith("Laptop fan noise"));
        assertTrue(view.previousPageButton.isEnabled());

        view.previousPageButton.performClick();
        assertEquals("Pg. 1", view.pageLabel.getText().toString());
        assertTrue(firstPostRow(view).startsWith("Which phone"));

        // Eleven taps from page 1 reach page 12, waiting after each tap for any fetch to finish.
        for (int page = 2; page <= 12; page++) {
            view.nextPageButton.performClick();
            StubSite.await(() -> view.pendingForumTask == null);
        }
        assertEquals("Pg. 12", view.pageLabel.getText().toString());
        StubSite.await(() -> firstPostRow(view).startsWith("Last of the archive")); // archive.php
        // The next arrow is disabled on the last page.
        assertFalse(view.nextPageButton.isEnabled());

        view.refreshForumButton.performClick();
        // Refresh starts a fetch at once, and the same page is still shown when it ends.
        assertTrue(view.pendingForumTask != null);
        StubSite.await(() -> view.pendingForumTask == null);
        assertTrue(firstPostRow(view).startsWith("Last of the archive"));
    }

    @Test
    public void connectionErrorDialogTriesAgain() throws Exception {
        ForumBrowserView view = launch();
        // An unreachable host must give the disconnect-and-reconnect message.
        ForumRepository.state.getForumData("Travel").forumURL = "http://nowhere.parkview-site.example/forum/travel/";
        tapForum(view, "Travel");
        StubSite.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getContext().getString(R.string.disconnect_and_reconnect),
                shadowOf(dialog).getMessage().toString());
        // The neutral button only closes the dialog; no posts are expected afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        StubSite.await(() -> !dialog.isShowing());

        // a site that is down on a known host: no listener yet on its port
        ForumRepository.state.getForumData("Tech Talk").forumURL = "http://forum.parkview-site.example:38381/forum/tech/";
        // With nothing listening on that port, the same dialog object shows again, this time with
        // the check-your-connection message.
        tapForum(view, "Tech Talk");
        StubSite.await(() -> dialog.isShowing());
        assertEquals(view.getContext().getString(R.string.check_your_connection),
                shadowOf(dialog).getMessage().toString());
        // A second stub server on that port serves the same data, so the positive button's retry
        // can succeed and load Tech Talk's first page.
        StubServer second = StubServer.start(38381, StubSite.DATA_FILE);
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StubSite.await(() -> !dialog.isShowing() && view.pendingForumTask == null
                    && firstPostRow(view).startsWith("Which phone"));
        } finally {
            // The second server is stopped even when the retry check fails.
            second.stop();
        }
    }

    @Test
    public void savedStateComesBackOnANewStart() throws Exception {
        ForumBrowserView view = launch();
        tapForum(view, "Tech Talk");
        StubSite.await(() -> view.pendingForumTask == null && firstPostRow(view).startsWith("Which phone"));
        StubSite.await(() -> !ForumRepository.state.getForumData("Tech Talk").getPageData(1).posts.isEmpty());
        view.nextPageButton.performClick();
        // Opens the first post of page 2; the wait ends once it is current and marked read.
        view.postList.getCellView(0).performClick();
        StubSite.await(() -> view.currentPost != null && view.currentPost.read);
        // The name is added to the saved list before teardown; the relaunch must still show
        // exactly 7 rows.
        ForumRepository.state.forumNames.add("Classifieds"); // an excluded forum in the saved list
        controller.pause().stop().destroy();

        ForumBrowserView again = launch();
        assertEquals("Tech Talk", again.forumTitle.getText().toString());
        assertEquals("Pg. 2", again.pageLabel.getText().toString());
        assertEquals(List.of("[Recent]", "Front Page", "Tech Talk", "[Forums]"), forumRows(again).subList(0, 4));
        // Tech Talk now sits in Recent, so only the other three forums stay under Forums.
        assertEquals(Set.of("Travel", "Night Lounge", "Late Show"), Set.copyOf(forumRows(again).subList(4, 7)));
        assertEquals(7, forumRows(again).size()); // Classifieds is not shown
        assertTrue(again.forumList.getCellView(2).isActivated());
        assertEquals("2011", again.currentPost.postId);
        // The post view was open at teardown, and the restored state keeps it open.
        assertTrue(ForumRepository.state.showPostView);
        // the read post's row keeps the read colours, the unread one next to it does not
        assertNotEquals(titleColor(again.postList.getCellView(0)), titleColor(again.postList.getCellView(1)));
        assertEquals(titleColor(view.postList.getCellView(0)), titleColor(again.postList.getCellView(0)));
    }

    private static int titleColor(View row) {
        // Walks down first children until it reaches a TextView, taking the row's first text as
        // its title.
        while (!(row instanceof TextView)) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        return ((TextView) row).getCurrentTextColor();
    }
}
