package com.dorrevex.android.app;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.GroupedCellView;
import com.dorrevex.android.StyledButton;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.list.CellView;
import com.dorrevex.android.navigation.NavigationItem;
import com.dorrevex.android.navigation.NavigationView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeHolder;

/**
 * The about page: the app's name and version, the display styles the activity offers and the
 * settings group built by the RootViewFactory. It slides in over the view given to showView and
 * slides back out on Done or the back key.
 */
public class AboutPage extends NavigationView implements View.OnClickListener {

    final BaseActivity host;
    final RootViewFactory settingsCallback;
    private final ThemeHolder[] styles;
    private final CellView[] styleCells;
    private final ScrollView scrollView;
    private final StyledButton doneButton;
    private View coveredView;

    public AboutPage(BaseActivity host, RootViewFactory settingsCallback) {
        super(host);
        this.host = host;
        this.settingsCallback = settingsCallback;

        LinearBox content = LinearBox.createVertical();
        content.setAllMargins(10);
        content.spacing = 10;

        CellView appCell = new CellView(host, 1);
        appCell.setText(AppInfo.appName);
        appCell.setDetailText(AppInfo.appVersion);
        GroupedCellView appGroup = new GroupedCellView();
        appGroup.addCell(appCell);
        content.addChild(appGroup);

        styles = host.getStyles();
        styleCells = new CellView[styles.length];
        GroupedCellView styleGroup = new GroupedCellView(host, AppInfo.translate("Display Style"));
        // styles and styleCells are parallel arrays: cell i stands for styles[i].
        for (int i = 0; i < styles.length; i++) {
            CellView cell = new CellView(host, 0);
            cell.setText(styles[i].name);
            cell.setOnClickListener(this);
            styleCells[i] = cell;
            styleGroup.addCell(cell);
        }
        content.addChild(styleGroup);
        // The current style is checked before the page is first shown.
        refreshStyleCells();

        // The factory's group is optional; without a factory the page has no settings.
        if (settingsCallback != null) {
            content.addChild(settingsCallback.createView(host));
        }

        BoxView contentView = new BoxView(host);
        contentView.setRootBox(content);
        scrollView = new ScrollView(host);
        // The scroll content fills the viewport even when the settings are short.
        scrollView.setFillViewport(true);
        scrollView.addView(contentView);

        doneButton = new StyledButton(host, 2);
        doneButton.setText(AppInfo.translate("Done"));
        doneButton.setOnClickListener(this);

        NavigationItem item = new NavigationItem(scrollView, AppInfo.appName);
        item.rightView = doneButton;
        attachBox(item);
        // The page stays hidden until showView slides it in.
        setVisibility(View.GONE);
    }

    /**
     * Slides the page in over the given view, which is hidden once the page covers it; the
     * settings group is refreshed from the stored state first.
     */
    public void showView(View view) {
        // Kept so close can bring the same view back.
        coveredView = view;
        if (settingsCallback != null) {
            settingsCallback.release();
        }
        refreshStyleCells();
        ViewStyles.slideUp(this, coveredView);
    }

    /**
     * Slides the page out and brings back the view it covered.
     */
    public void close() {
        // The keyboard is hidden first so that one opened by a settings field does not stay over
        // the covered view.
        ViewStyles.hideKeyboard(this);
        ViewStyles.slideDown(coveredView, this);
    }

    /**
     * The page is the bottom of its own stack, so back closes it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res;
        // Back closes the page only at its root. On a deeper page, super pops that page instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && getDepth() <= 1) {
            close();
            res = true;
        }
        else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    @Override
    public void onClick(View view) {
        if (view == doneButton) {
            close();
        }
        else {
            // Cells are matched by identity against the view that was clicked.
            for (int i = 0; i < styleCells.length; i++) {
                if (view == styleCells[i]) {
                    selectStyle(styles[i]);
                }
            }
        }
    }

    /**
     * Stores the chosen style and re-themes the whole window at once.
     */
    void selectStyle(ThemeHolder style) {
        AppInfo.log("style: ", style.name, ", class_name: ", style.className);
        // Picking the style that is already current changes nothing and only refreshes the checks.
        if (!style.className.equals(host.getStyleClassName())) {
            Theme theme = style.getTheme();
            // A style without a theme is neither stored nor applied.
            if (theme != null) {
                host.setStyleClassName(style.className);
                // The theme is applied from the root view, so the whole window changes, not just
                // this page.
                ViewStyles.applyTheme(getRootView(), theme);
            }
        }
        refreshStyleCells();
    }

    /**
     * Checks the current style's row; a stored class name that matches no style means the first
     * one, as in BaseActivity.createUiStyle.
     */
    private void refreshStyleCells() {
        int current = 0;
        // If more than one style matches, the last one wins; if none does, current stays 0.
        for (int i = 0; i < styles.length; i++) {
            if (styles[i].className.equals(host.getStyleClassName())) {
                current = i;
            }
        }
        for (int i = 0; i < styleCells.length; i++) {
            styleCells[i].setChecked(i == current);
            styleCells[i].setAccessoryType(i == current ? 3 : 0);
        }
    }

    @Override
    public void onThemeChanged(Theme oldTheme, Theme newTheme) {
        super.onThemeChanged(oldTheme, newTheme);
        // This skips a call that comes before the constructor has assigned scrollView.
        if (scrollView != null) {
            Drawable bg = newTheme.getBackgroundImage();
            // A theme without a background image keeps the background that is already there.
            if (bg != null) {
                scrollView.setBackgroundDrawable(bg);
            }
        }
    }

}
