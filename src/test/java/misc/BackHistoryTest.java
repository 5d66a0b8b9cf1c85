/*
 * Drives one BackHistory through adds, back moves and forward moves, checking after each step
 * which item is current and whether either direction still has items.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackHistoryTest {
    /** As ForumBrowserView uses it: every post shown is added, also when reached by back and forward. */
    @Test
    public void movesBackAndForwardAndDropsTheForwardItemsOnANewItem() {
        Util.loggingEnabled = false;
        BackHistory history = new BackHistory();
        assertFalse(history.hasPrevious());
        history.addItem("a");
        history.addItem("b");
        history.addItem("c");
        assertTrue(history.hasPrevious());
        assertFalse(history.hasNext());

        assertTrue(history.goBack());
        assertTrue(history.goBack());
        // After going back twice, adding the current item "a" again leaves nothing behind it and
        // still lets goForward succeed. So re-adding what is already current keeps the forward
        // items and pushes no new entry.
        history.addItem(history.getCurrentItem());
        assertEquals("a", history.getCurrentItem());
        assertFalse(history.hasPrevious());
        assertFalse(history.goBack());

        assertTrue(history.goForward());
        // After stepping forward to "b", adding "b" again keeps "c" ahead, as hasNext shows.
        history.addItem("b");
        assertEquals("b", history.getCurrentItem());
        assertTrue(history.hasNext());

        // Adding a new item "d" while at "b" drops "c" from the forward side, so going back
        // afterwards reaches "b" and then "a".
        history.addItem("d");
        assertFalse(history.hasNext());
        assertTrue(history.goBack());
        assertEquals("b", history.getCurrentItem());
        assertTrue(history.goBack());
        assertEquals("a", history.getCurrentItem());
    }
}
