/*
 * Records a visit to a post with the time the entry was created, plus shared comparators for
 * sorting entries.
 */
package net.alrofen.parkview;

import java.io.Serializable;
import java.util.Comparator;

import misc.Util;

public class HistoryEntry implements Serializable {
    static final long serialVersionUID = 0;
    final PostData postData;
    final long timestamp;
    public static final Comparator<HistoryEntry> TIME_ORDER = new TimestampComparator();
    public static final Comparator<HistoryEntry> FORUM_ORDER = new ForumNameComparator();

    public HistoryEntry(PostData postData) {
        this.postData = postData;
        // The time is taken at construction, not from the post.
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return String.format("<HistoryEntry: %s %s>", postData, Util.formatTime(timestamp));
    }
}
