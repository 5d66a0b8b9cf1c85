/*
 * Drives the history screen of a Robolectric-launched app against StubSite and checks the grouping
 * rules it relies on. The first test opens three posts so each lands in
 * ForumRepository.state.history, then rewrites their read times by reflection. It then walks the
 * screen through its Time and Forum modes, edit mode and deletion, checks what is saved on pause,
 * and reopens a post from a row. The second test feeds HistoryAdapter.loadSection entries directly
 * and checks the TIME_ORDER and FORUM_ORDER comparators. The private helpers click, wait through
 * StubSite.await and read the visible ListView rows as " | "-joined texts.
 */
package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.app.EditableListScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The history screen (issue 9) and the grouping and ordering rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Two read times exactly one day apart, at the same hour, so the entries fall into two
     * different date sections.
     */
    private static final long DAY1 = new GregorianCalendar(2025, 0, 1, 10, 0).getTimeInMillis();
    private static final long DAY2 = new GregorianCalendar(2025, 0, 2, 10, 0).getTimeInMillis();

    @Test
    public void historyScreenListsEditsAndOpensPosts() throws Exception {
        ActivityController<MainActivity> controller = StubSite.launch();
        Activity activity = controller.get();
        ForumBrowserView view = ForumBrowserView.instance;
        // Wait until the three stub posts are listed and no forum load is still running; otherwise
        // the cell clicks below could hit an empty list.
        StubSite.await(() -> view.postAdapter.getCount() == 3 && view.pendingForumTask == null);
        openPost(activity, view, 1);
        openPost(activity, view, 2);
        openPost(activity, view, 0);
        // the posts were read on two days: 1002 on one day, then 1003 and 1001 on the next
        List history = ForumRepository.state.history;
        // History positions 0, 1 and 2 hold 1002, 1003 and 1001. Stamped as DAY1, DAY2 and DAY2
        // plus one minute, Time mode puts the later day first and the newer entry first within it:
        // 1001, then 1003, then the earlier day's header with 1002.
        stamp(history.get(0), DAY1);
        stamp(history.get(1), DAY2);
        stamp(history.get(2), DAY2 + 60000);

        view.historyButton.performClick();
        EditableListScreen screen = view.postMenu;
        // Wait for the opening animation to end, or for there to be none, so the list has laid out
        // its rows before they are read.
        StubSite.await(() -> screen.getAnimation() == null || screen.getAnimation().hasEnded());
        // Headers are list rows too, so the positions used below start with a header at 0.
        ListView list = (ListView) StubSite.findView(screen, v -> v instanceof ListView);
        assertEquals(Arrays.asList("2025-01-02",
                "Front Page | City opens the new harbor walk | 1001 | editor | 2024-03-01",
                "Front Page | Road works on Main Street | 1003 | editor | 2024-03-02",
                "2025-01-01",
                "Front Page | Spring market this weekend | 1002 | editor | 2024-03-02"), rows(list));

        TextView forumMode = StubSite.findText(screen, "Forum");
        // getCurrent gives the state drawable shown now; a different instance after the tap shows
        // that the Forum mode took the selected state.
        Drawable unselected = forumMode.getBackground().getCurrent();
        tap(screen, "Forum");
        assertNotSame(unselected, forumMode.getBackground().getCurrent());
        // In Forum mode the forum name becomes the header, and each row shows its read date where
        // the forum name was.
        assertEquals(Arrays.asList("Front Page",
                "2025-01-02 | City opens the new harbor walk | 1001 | editor | 2024-03-01",
                "2025-01-02 | Road works on Main Street | 1003 | editor | 2024-03-02",
                "2025-01-01 | Spring market this weekend | 1002 | editor | 2024-03-02"), rows(list));

        tap(screen, "Edit");
        // while editing, Select All and Delete stand in the bar's centre, where the modes were
        assertNull(StubSite.findText(screen, "Time"));
        assertNotNull(StubSite.findText(screen, "Select All"));
        // Positions 2 and 3 are the 1003 and 1002 rows, since 0 is the header and 1 is 1001; the
        // Delete label counts the checked rows.
        tapRow(list, 2);
        tapRow(list, 3);
        assertEquals(Arrays.asList(2, 3), checkedRows(list));
        tap(screen, "Delete (2)");
        assertEquals(Arrays.asList("Front Page",
                "2025-01-02 | City opens the new harbor walk | 1001 | editor | 2024-03-01"), rows(list));
        // Only 1001 is left under its header, so Select All checks position 1 and leaves the
        // header unchecked.
        tap(screen, "Select All");
        assertEquals(Arrays.asList(1), checkedRows(list));
        tap(screen, "Done");
        assertNotNull(StubSite.findText(screen, "Edit"));
        assertNotNull(StubSite.findText(screen, "Time"));
        tap(screen, "Edit");
        // The first back only leaves edit mode, which brings Edit back to the bar; the second back
        // hides the screen.
        back(activity);
        assertTrue(StubSite.findText(screen, "Edit") != null);
        back(activity);
        StubSite.await(() -> screen.getVisibility() == View.GONE);

        // Pausing writes the state to the app-state file; reading it back shows the deletions were
        // saved, leaving only 1001.
        controller.pause();
        State saved = (State) AppInfo.readObject(new File(AppInfo.filesDirectory, "app-state"));
        assertEquals(1, saved.history.size());
        assertEquals("1001", ((HistoryEntry) saved.history.get(0)).postData.postId);

        // Opening, closing with Done and opening again checks that the screen can be shown again
        // after Done has hidden it.
        view.historyButton.performClick();
        StubSite.await(() -> screen.getAnimation() == null || screen.getAnimation().hasEnded());
        tap(screen, "Done");
        StubSite.await(() -> screen.getVisibility() == View.GONE);
        view.historyButton.performClick();
        StubSite.await(() -> screen.getAnimation() == null || screen.getAnimation().hasEnded());
        // Tapping the 1001 row closes the screen and opens that post; the history button loses its
        // parent when the post view replaces the list.
        tapRow(list, 1);
        StubSite.await(() -> screen.getVisibility() == View.GONE && view.historyButton.getParent() == null);
        assertEquals("1001", view.currentPost.postId);
    }

    @Test
    public void historyGroupsByDateAndForumNewestFirst() throws Exception {
        // techSame differs from techNew only in the case of its forum name and in its post id, and
        // has the same timestamp, so both comparators can be checked for case-insensitive ties.
        HistoryEntry techOld = stamp(new HistoryEntry(new PostData("Tech Talk", "2010", null)), DAY1);
        HistoryEntry front = stamp(new HistoryEntry(new PostData("Front Page", "1001", null)), DAY1 + 3600000);
        HistoryEntry techNew = stamp(new HistoryEntry(new PostData("Tech Talk", "2011", null)), DAY2);
        HistoryEntry techSame = stamp(new HistoryEntry(new PostData("tech talk", "2012", null)), DAY2);
        ForumRepository.state = new State();
        ForumRepository.state.history.addAll(Arrays.asList(techOld, front, techNew));

        // Mode 0 groups by read date and mode 1 by forum; labels and sections come back as
        // parallel lists with one section per label.
        HistoryAdapter adapter = new HistoryAdapter(null);
        List labels = new ArrayList(), sections = new ArrayList();
        adapter.loadSection(0, labels, sections);
        // The later day comes first; within the earlier day, front (read an hour later) comes
        // before techOld.
        assertEquals(Arrays.asList("2025-01-02", "2025-01-01"), labels);
        assertEquals(Arrays.asList(Arrays.asList(techNew), Arrays.asList(front, techOld)), sections);
        labels.clear();
        sections.clear();
        adapter.loadSection(1, labels, sections);
        // Forum sections are Front Page, then Tech Talk, and the two Tech Talk entries are newest
        // first.
        assertEquals(Arrays.asList("Front Page", "Tech Talk"), labels);
        assertEquals(Arrays.asList(Arrays.asList(front), Arrays.asList(techNew, techOld)), sections);

        // TIME_ORDER is newest first, so a negative result means the first argument was read
        // later; equal timestamps compare as 0 whatever the forum.
        assertTrue(HistoryEntry.TIME_ORDER.compare(techNew, techOld) < 0);
        assertTrue(HistoryEntry.TIME_ORDER.compare(techOld, techNew) > 0);
        assertEquals(0, HistoryEntry.TIME_ORDER.compare(techNew, techSame));
        // forum names in reverse, case-insensitive; the same forum newest first
        assertTrue(HistoryEntry.FORUM_ORDER.compare(techOld, front) < 0);
        assertTrue(HistoryEntry.FORUM_ORDER.compare(front, techNew) > 0);
        assertTrue(HistoryEntry.FORUM_ORDER.compare(techNew, techOld) < 0);
        // techSame and techNew tie because their forum names match when case is ignored and their
        // times are equal.
        assertEquals(0, HistoryEntry.FORUM_ORDER.compare(techSame, techNew));
    }

    /** Sets the time an entry was read (HistoryEntry takes the clock's). */
    private static HistoryEntry stamp(Object entry, long time) throws ReflectiveOperationException {
        // The field is written by reflection because HistoryEntry takes its time from the clock.
        // The parameter is Object so that elements of the raw history List can be passed without a
        // cast at each call.
        Field timestamp = HistoryEntry.class.getDeclaredField("timestamp");
        timestamp.setAccessible(true);
        timestamp.set(entry, time);
        return (HistoryEntry) entry;
    }

    /** Taps a post row, so the post joins the history, and goes back to the list. */
    private static void openPost(Activity activity, ForumBrowserView view, int row)
            throws InterruptedException {
        view.postList.getCellView(row).performClick();
        // The history button has no parent while a post is shown, so its leaving marks the post as
        // open and its return marks the list as back.
        StubSite.await(() -> view.historyButton.getParent() == null);
        back(activity);
        StubSite.await(() -> view.historyButton.getParent() != null);
    }

    private static void back(Activity activity) throws InterruptedException {
        StubSite.pressBack(activity);
        // The condition is already true, so the call returns after StubSite.await's first check
        // without waiting on any state.
        StubSite.await(() -> true);
    }

    private static void tap(View root, String text) throws InterruptedException {
        StubSite.findText(root, text).performClick();
        StubSite.await(() -> true);
    }

    private static void tapRow(ListView list, int row) throws InterruptedException {
        // performItemClick goes through the ListView's own click handling, which includes the
        // checked state in edit mode; it takes the child view, its position and its item id.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        StubSite.await(() -> true);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getChildCount covers only the child views created, so the result is what is on screen,
        // not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(StubSite.texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static List<Integer> checkedRows(ListView list) {
        List<Integer> rows = new ArrayList<>();
        // Unlike rows, this goes over every adapter position, headers included.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                rows.add(i);
            }
        }
        return rows;
    }
}
