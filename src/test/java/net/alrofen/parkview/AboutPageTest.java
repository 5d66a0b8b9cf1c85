/*
 * Exercises the about page through a launched MainActivity under Robolectric: opening and closing
 * it, switching between the two display styles, the rate prompt driven by counters in shared
 * preferences, and the container of the ad banner. Each test starts with StubSite.launch, reaches
 * the UI through ForumBrowserView.instance, and uses StubSite.await to wait until a condition on
 * the views holds. Text lookups go through StubSite.texts and StubSite.findText, and the checked
 * state is read from the CellView that holds the found text.
 */
package net.alrofen.parkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.list.CellView;
import com.dorrevex.android.theme.DarkTheme;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The about page, the display styles it offers, the rate prompt and the ad banner, from a launched
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    @Test
    public void infoButtonOpensAboutPageAndDoneOrBackClosesIt() throws Exception {
        StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        view.infoButton.performClick();
        // The forum view becomes GONE when the about page opens, so the wait ends once the page is
        // up.
        StubSite.await(() -> view.forumView.getVisibility() == View.GONE);
        String texts = StubSite.texts(view.infoMenu);
        for (String text : new String[] {"ParkView", "1.0", "Normal Mode", "Dark Mode", "Settings", "Login"}) {
            assertTrue(texts, texts.contains(text));
        }
        // Dark Mode is the checked style at first launch, which matches the DarkTheme the next
        // test finds right after launch.
        assertFalse(cell(view.infoMenu, "Normal Mode").isChecked());
        assertTrue(cell(view.infoMenu, "Dark Mode").isChecked());

        StubSite.findText(view.infoMenu, "Done").performClick();
        StubSite.await(() -> view.infoMenu.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view.forumView.getVisibility());

        view.infoButton.performClick();
        StubSite.await(() -> view.forumView.getVisibility() == View.GONE);
        // Back closes the about page instead of the activity, which must not be finishing
        // afterwards.
        StubSite.pressBack(view.host);
        StubSite.await(() -> view.infoMenu.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view.forumView.getVisibility());
        assertFalse(view.host.isFinishing());
    }

    @Test
    public void chosenStyleRethemesAtOnceAndHoldsAtNextStart() throws Exception {
        ActivityController<MainActivity> controller = StubSite.launch();
        ForumBrowserView view = ForumBrowserView.instance;
        assertTrue(ViewStyles.theme instanceof DarkTheme);
        view.infoButton.performClick();
        StubSite.await(() -> view.forumView.getVisibility() == View.GONE);
        // The page template HTML is kept so the test can show that a style switch rebuilds it.
        String darkTemplate = view.templateHtml;

        // The colour is read before the switch, to prove that the cells already on screen are
        // restyled in place.
        int darkTextColor = cell(view.infoMenu, "Dark Mode").titleView.getCurrentTextColor();
        cell(view.infoMenu, "Normal Mode").performClick();
        assertTrue(ViewStyles.theme instanceof ParkviewStyle);
        assertTrue(cell(view.infoMenu, "Normal Mode").isChecked());
        assertFalse(cell(view.infoMenu, "Dark Mode").isChecked());
        assertFalse(darkTextColor == cell(view.infoMenu, "Dark Mode").titleView.getCurrentTextColor());
        assertFalse(darkTemplate.equals(view.templateHtml));
        assertTrue(view.templateHtml.contains("e6e6dd"));
        // the title shadow's rule: black text is dark, white text is not
        assertTrue(ViewStyles.isDarkColor(Color.BLACK));
        assertFalse(ViewStyles.isDarkColor(Color.WHITE));

        // Destroying the activity and launching again shows that the chosen style is stored and
        // applied at the next start.
        controller.pause().stop().destroy();
        StubSite.launch();
        assertTrue(ViewStyles.theme instanceof ParkviewStyle);
    }

    @Test
    public void duePromptAsksAgainAfterLaterButNotAfterRateNow() throws Exception {
        // The test writes the prompt's counters straight into this preferences file, so it can
        // make the prompt due without waiting through real launches.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        makeDue(prefs);
        ActivityController<MainActivity> controller = StubSite.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate ParkView", shadowOf(dialog).getTitle().toString());
        // The neutral button stands for asking later: the prompt closes, and a plain pause and
        // resume does not bring it back until the counters are due again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StubSite.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the counters due again, a resume shows the prompt once more.
        makeDue(prefs);
        controller.pause().resume();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubSite.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=net.alrofen.parkview", store.getDataString());

        makeDue(prefs);
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerStaysHiddenThroughPauseResumeAndDestroy() throws Exception {
        ActivityController<MainActivity> controller = StubSite.launch();
        View container = StubSite.findView(controller.get().getWindow().getDecorView(), AboutPageTest::holdsBanner);
        StubSite.await(() -> true);
        // The banner's container is expected to stay GONE here, both after launch and after pause
        // and resume.
        assertEquals(View.GONE, container.getVisibility());
        controller.pause().resume();
        StubSite.await(() -> true);
        assertEquals(View.GONE, container.getVisibility());
        controller.pause().stop().destroy();
    }

    /** Nine launches counted since four days ago: the next launch makes the prompt due. */
    private static void makeDue(SharedPreferences prefs) {
        // The offset is 4 * 24 * 3600 * 1000 = 345,600,000 ms. The int factors give 345,600, and
        // the long factor makes the final product long.
        prefs.edit().putInt("rate_me_launch_count", 9)
                .putLong("rate_me_first_launch_timestamp", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .commit();
    }

    /** Whether the view holds the ad banner as a cover of its root box. */
    private static boolean holdsBanner(View view) {
        // Only a BoxView that has a root box is inspected; for any other view this returns false,
        // and the search goes on elsewhere.
        if (view instanceof BoxView && ((BoxView) view).getRootBox() != null) {
            for (Object cover : ((BoxView) view).getRootBox().getCovers()) {
                if (cover instanceof AdView) {
                    return true;
                }
            }
        }
        return false;
    }

    private static CellView cell(View root, String text) {
        // The view found by text is the cell's title, so its parent is the CellView that carries
        // the checked state.
        return (CellView) StubSite.findText(root, text).getParent();
    }
}
