package net.alrofen.parkview;

import java.util.Comparator;

/**
 * Sorts the newest entries first; equal timestamps compare as 0.
 */
final class TimestampComparator implements Comparator {
  @Override public int compare(Object o1, Object o2) {
    return compareTimestamps((HistoryEntry) o1, (HistoryEntry) o2);
  }
  
  public int compareTimestamps(HistoryEntry h1, HistoryEntry h2) {
    return h1.timestamp > h2.timestamp ? -1 : (h1.timestamp == h2.timestamp ? 0 : 1);
  }
}
