/*
 * Supplies the history list UI with the entries in ForumRepository.state.history, grouped by
 * formatted date or by forum name depending on the section index. Each build fills outLabels and
 * outSections in step, so label i names section i. Selecting an entry opens its post in the
 * browser view, and removing one deletes it from the shared history.
 */
package net.alrofen.parkview;

import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.app.SectionDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter implements SectionDataSource {
    ForumBrowserView browser;
    /**
     * Index 0 selects date sections and index 1 selects forum sections in loadSection; any other
     * index adds nothing.
     */
    private static final String[] LABELS = {"Time", "Forum"};

    public HistoryAdapter(ForumBrowserView browser) {
        this.browser = browser;
    }

    @Override
    public String[] getSectionNames() {
        return LABELS;
    }

    @Override
    public void loadSection(int sectionIndex, List outLabels, List outSections) {
        if (sectionIndex == 0)
            buildDateSections(outLabels, outSections);
        else if (sectionIndex == 1)
            buildForumSections(outLabels, outSections);
    }

    @Override
    public void removeItem(Object item) {
        ForumRepository.state.removeFromHistory((HistoryEntry) item);
    }

    @Override
    public void onItemSelected(Object item) {
        if (item instanceof HistoryEntry)
            browser.showPostView(((HistoryEntry) item).postData, true);
    }

    @Override
    public void bindItem(Object item, int viewMode, boolean editing, View view) {
        ((HistoryItemView) view).bind((HistoryEntry) item, viewMode);
    }

    private void buildDateSections(List outLabels, List outSections) {
        HashMap entriesByDate = new HashMap(127);
        // Records each key once, in first-seen order, since the map alone gives no usable order.
        ArrayList<String> dates = new ArrayList<String>(128);
        for (HistoryEntry historyEntry : (ArrayList<HistoryEntry>) ForumRepository.state.history) {
            // Entries with the same formatted date share a section, so the grouping is only as
            // fine as AppInfo.formatDate's output.
            String date = AppInfo.formatDate(historyEntry.timestamp);
            ArrayList entries = (ArrayList) entriesByDate.get(date);
            if (entries == null) {
                entries = new ArrayList(128);
                entriesByDate.put(date, entries);
                dates.add(date);
            }
            entries.add(historyEntry);
        }
        AppInfo.log("entries_by_date = ", entriesByDate);
        // Labels sort in reverse string order, newest first only as far as the date text sorts
        // that way.
        Collections.sort(dates, Collections.reverseOrder());
        AppInfo.log("dates = ", dates);
        for (String date : dates) {
            ArrayList entries = (ArrayList) entriesByDate.get(date);
            // Within a section, entries follow HistoryEntry.TIME_ORDER.
            Collections.sort(entries, HistoryEntry.TIME_ORDER);
            outSections.add(entries);
            outLabels.add(date);
        }
    }

    private void buildForumSections(List outLabels, List outSections) {
        HashMap entriesByForum = new HashMap(127);
        ArrayList<String> forumNames = new ArrayList<String>(128);
        for (HistoryEntry historyEntry : (ArrayList<HistoryEntry>) ForumRepository.state.history) {
            String forumName = historyEntry.postData.forumName;
            ArrayList entries = (ArrayList) entriesByForum.get(forumName);
            if (entries == null) {
                entries = new ArrayList(128);
                entriesByForum.put(forumName, entries);
                forumNames.add(forumName);
            }
            entries.add(historyEntry);
        }
        AppInfo.log("entries_by_forum = ", entriesByForum);
        // Forum sections come in ascending name order, and each is sorted by FORUM_ORDER.
        Collections.sort(forumNames);
        AppInfo.log("forum_names = ", forumNames);
        for (String forumName : forumNames) {
            ArrayList entries = (ArrayList) entriesByForum.get(forumName);
            Collections.sort(entries, HistoryEntry.FORUM_ORDER);
            outSections.add(entries);
            outLabels.add(forumName);
        }
    }

    @Override
    public View createView(int itemIndex, Object item, View recycledView, ViewGroup viewGroup) {
        HistoryItemView historyItemView = (HistoryItemView) recycledView;
        // A recycled view is reused and assumed to be a HistoryItemView; otherwise a new one is
        // made from the parent's context.
        return historyItemView == null? new HistoryItemView(viewGroup.getContext()): historyItemView;
    }
}
