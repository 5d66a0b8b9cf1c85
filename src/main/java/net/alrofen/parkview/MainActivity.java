/*
 * Main activity: offers a normal and a dark theme, starts in dark mode, and builds a
 * ForumBrowserView over the app's State, supplying a fresh State as the default.
 */
package net.alrofen.parkview;

import android.view.View;

import com.dorrevex.android.app.AppState;
import com.dorrevex.android.app.BaseActivity;
import com.dorrevex.android.theme.ThemeHolder;

public class MainActivity extends BaseActivity {
    private static final ThemeHolder[] MODES =
            {
                    new ThemeHolder("Normal Mode", ParkviewStyle.class.getName()),
                    new ThemeHolder("Dark Mode", ThemeHolder.darkThemeClassName)
            };


    public MainActivity() {
        styles = MODES;
        defaultStyleClassName = ThemeHolder.darkThemeClassName;
    }

    @Override
    protected View createAppView(AppState state) {
        // The cast requires the state to be a State, which is what createDefaultState returns.
        return new ForumBrowserView(this, (State) state);
    }

    @Override
    protected String getAppName() {
        return "ParkView";
    }

    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    protected AppState createDefaultState() {
        return new State();
    }
}
