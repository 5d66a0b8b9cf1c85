/*
 * Keeps a browser-style list of visited items with a cursor, so callers can step back and forward
 * and record new visits. addItem moves the cursor past the current item. It reuses the next entry
 * when that entry matches and otherwise replaces everything ahead of the cursor. goBack and
 * goForward only move the cursor.
 */
package misc;

import java.io.Serializable;
import java.util.ArrayList;

public class BackHistory implements Serializable {
    static final long serialVersionUID = 0L;
    /**
     * -1 means nothing has been recorded yet; getCurrentItem then returns null and neither
     * direction is available.
     */
    private int currentItemIndex = -1;
    private ArrayList historyItems = new ArrayList(32);

    public BackHistory() {
    }

    public Object getCurrentItem() {
        return currentItemIndex >= 0 && currentItemIndex < this.historyItems.size()? historyItems.get(currentItemIndex): null;
    }

    public boolean hasPrevious() {
        return currentItemIndex > 0 && currentItemIndex <= this.historyItems.size();
    }

    public boolean hasNext() {
        return currentItemIndex < this.historyItems.size() - 1;
    }

    public boolean goBack() {
        boolean found = hasPrevious();
        if (found)
            --currentItemIndex;
        return found;
    }

    public boolean goForward() {
        boolean found = hasNext();
        if (found)
            ++currentItemIndex;
        return found;
    }

    /**
     * item_p must be non-null once the list has entries, since equals is called on it; re-adding
     * the current item changes nothing.
     */
    public void addItem(Object item_p) {
        Util.log("item_p: ", item_p);
        if (historyItems.isEmpty()) {
            historyItems.add(item_p);
            currentItemIndex = 0;
        } else {
            Object current = getCurrentItem();
            if (!item_p.equals(current)) {
                ++currentItemIndex;
                // Example: with [A, B, C] at A, adding B only moves the cursor to B and keeps C;
                // adding D drops B and C and leaves D after A.
                if (currentItemIndex < historyItems.size()) {
                    Object forward = historyItems.get(currentItemIndex);
                    if (!item_p.equals(forward)) {
                        // drop the forward items before appending the new one
                        Util.truncate( historyItems, currentItemIndex);
                        historyItems.add(item_p);
                    }
                } else {
                    historyItems.add(item_p);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(4096);
        buf.append("{BackHistory: ( ");
        int count = historyItems.size();
        for (int i = 0;  i<count; i++) {
            if (i > 0)
                buf.append(" > ");
            Object item = historyItems.get(i);
            // The current entry is shown in brackets, e.g. {BackHistory: ( A > [B] > C )}.
            if (i == currentItemIndex)
                buf.append("[").append(item).append("]");
            else
                buf.append(item);
        }
        buf.append(" )}");
        return buf.toString();
    }
}
