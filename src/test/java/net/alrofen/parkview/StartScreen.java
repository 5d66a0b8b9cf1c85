package net.alrofen.parkview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in server with its data file, launches
 * MainActivity under Robolectric as Android does, waits for the front page and prints what the
 * screen shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        StubSite.await(() -> view.postAdapter.getCount() > 0 && view.pendingForumTask == null);
        // the adult section's forum list arrives on its own
        long end = System.currentTimeMillis() + 2000;
        StubSite.await(() -> System.currentTimeMillis() > end);

        System.out.println("==== ParkView ====");
        System.out.println("Forums:");
        for (int i = 0; i < view.forumAdapter.getCount(); i++) {
            String row = StubSite.texts(view.forumList.getCellView(i));
            // Section headers are bracketed and forums indented, so the printout shows the
            // grouping.
            System.out.println(view.forumAdapter.isSectionHeader(i) ? " [" + row + "]" : "   " + row);
        }
        System.out.println("Forum: " + view.forumTitle.getText() + "  " + view.pageLabel.getText());
        System.out.println("Header: " + StubSite.texts(view.forumHeader));
        for (int i = 0; i < view.postAdapter.getCount(); i++) {
            System.out.println("   " + StubSite.texts(view.postList.getCellView(i)));
        }
    }
}
