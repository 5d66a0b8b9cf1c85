/*
 * Orders history entries newest first: the larger timestamp sorts earlier, and equal timestamps
 * compare as 0.
 */
package net.alrofen.parkview;

import java.util.Comparator;

final class TimestampComparator implements Comparator<HistoryEntry> {
  @Override public int compare(HistoryEntry h1, HistoryEntry h2) {
    return h1.timestamp > h2.timestamp ? -1 : (h1.timestamp == h2.timestamp ? 0 : 1);
  }
}
