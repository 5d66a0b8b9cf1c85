/*
 * Launches the app against the stub site and checks that the front page shows what the YAML data
 * file holds, with the expected title, page label, rows and opening forum-list entries. A second
 * test launches on an hdpi screen and checks dp conversion there.
 */
package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrevex.android.AppInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.yaml.snakeyaml.Yaml;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The front page that the data file holds, as the launched app shows it. */
    @Test
    public void startShowsTheFrontPageOfTheSite() throws Exception {
        List<String> titles = new ArrayList<>();
        try (InputStream in = new FileInputStream(StubSite.DATA_FILE)) {
            // SnakeYAML returns raw maps and lists. The first entry under forums is taken to be
            // the front page.
            Map data = (Map) new Yaml().load(in);
            Map front = (Map) ((List) data.get("forums")).get(0);
            for (Object post : (List) front.get("posts")) {
                titles.add((String) ((Map) post).get("title"));
            }
        }

        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        StubSite.await(() -> view.postAdapter.getCount() > 0 && view.pendingForumTask == null);

        assertEquals("Front Page", view.forumTitle.getText().toString());
        assertEquals("Pg. 1", view.pageLabel.getText().toString());
        assertEquals(titles.size(), view.postAdapter.getCount());
        for (int i = 0; i < titles.size(); i++) {
            // StubSite.texts joins a row's texts with " | ", so each row starts with its title and
            // the submitter, editor.
            assertTrue(StubSite.texts(view.postList.getCellView(i)).startsWith(titles.get(i) + " | editor | "));
        }
        // The forum list opens with the section header Recent, followed by the Front Page entry.
        assertTrue(view.forumAdapter.isSectionHeader(0));
        assertEquals("Recent", StubSite.texts(view.forumList.getCellView(0)));
        assertEquals("Front Page", StubSite.texts(view.forumList.getCellView(1)));
    }

    /** On a screen of density 1.5, sizes in dp are converted at that density. */
    @Test
    @Config(qualifiers = "hdpi")
    public void startOnAScreenOfFractionalDensity() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        StubSite.await(() -> view.postAdapter.getCount() > 0 && view.pendingForumTask == null);
        // hdpi is density 1.5, so 10 dp gives 15 px.
        assertEquals(15, AppInfo.dpToPx(10));
    }
}
