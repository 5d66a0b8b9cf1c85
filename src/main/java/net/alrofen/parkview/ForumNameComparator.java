/*
 * Sorts history entries by forum name in reverse, ignoring case, then by HistoryEntry.TIME_ORDER
 * within a forum.
 */
package net.alrofen.parkview;

import java.util.Comparator;

final class ForumNameComparator implements Comparator<HistoryEntry> {
  @Override public int compare(HistoryEntry h1, HistoryEntry h2) {
    int c = h2.postData.forumName.compareToIgnoreCase(h1.postData.forumName);
    if (c == 0) {
      c = HistoryEntry.TIME_ORDER.compare(h1, h2);
    }
    return c;
  }
}
