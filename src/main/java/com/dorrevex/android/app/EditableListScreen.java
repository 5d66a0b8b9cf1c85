/*
 * A navigation screen that lists items from a SectionDataSource, with one data-source section per
 * view mode, a mode switcher, and an edit mode for deleting several items at once. Each mode's
 * titles and items are cached in per-mode lists and reloaded from the data source only when marked
 * dirty. ListEventListener receives every click, tap, long press, cell creation and
 * closing-animation end, and calls back into this class. Tapping an enabled entry outside edit
 * mode stores it and closes the screen; the data source learns of it when the closing animation
 * ends.
 */
package com.dorrevex.android.app;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DrawableIds;
import com.dorrevex.android.StyledButton;
import com.dorrevex.android.ViewModeController;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.GridLayout;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.list.StickyHeaderAdapter;
import com.dorrevex.android.list.ThemedListView;
import com.dorrevex.android.navigation.NavigationItem;
import com.dorrevex.android.navigation.NavigationView;
import com.dorrevex.android.theme.Theme;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EditableListScreen extends NavigationView {

    /**
     * This equals the number of section names from the data source, and every per-mode array has
     * this length.
     */
    private final int sectionCount;
    /**
     * For each mode, a list of section lists: element i holds the items of section i, indexed in
     * step with sectionTitles.
     */
    private List[] sectionItems;
    private List[] sectionTitles;
    /**
     * True for a mode whose cached lists must be cleared and refilled by the next loadTableData.
     */
    private boolean[] dirtySections;
    int viewMode;
    ViewModeController modeController;
    StickyHeaderAdapter adapter;
    private ListView listView;
    /**
     * Holds the items (not positions) that were checked before a mode switch, so the checks can be
     * reapplied to the new mode's rows.
     */
    private HashSet checkedItems;
    boolean editing;
    private View sourceView;
    private ListEventListener listener = new ListEventListener(this);
    TextView topDoneButton, editDoneButton, editButton, selectAllButton, deleteButton;
    /**
     * The entry tapped outside edit mode. It is kept until the close animation ends and is then
     * passed to the data source.
     */
    Object tappedEntry;
    private NavigationItem toolbarHolder;
    private LinearBox editToolbar;
    SectionDataSource dataSource;

    public EditableListScreen(Context context, SectionDataSource dataSource) {
        super(context);
        this.dataSource = dataSource;
        viewMode = 0;
        // Mode 0 is selected before the mode buttons are added, one per translated section name.
        modeController = ViewModeController.forLayout(GridLayout.create());
        modeController.setListener(listener);
        modeController.setMode(viewMode);
        String[] sectionNames = this.dataSource.getSectionNames();
        for (String section : sectionNames) {
            modeController.addMode(context, 0, AppInfo.translate(section));
        }
        sectionCount = sectionNames.length;
        dirtySections = new boolean[sectionCount];
        sectionItems = new ArrayList[sectionCount];
        sectionTitles = new ArrayList[sectionCount];
        topDoneButton = new StyledButton(context, 2);
        topDoneButton.setText(AppInfo.translate("Done"));
        topDoneButton.setOnClickListener(listener);
        adapter = new StickyHeaderAdapter();
        listView = new ThemedListView(context);
        listView.setOnItemClickListener(listener);
        toolbarHolder = new NavigationItem(adapter.attachTo(listView));
        attachBox(toolbarHolder);
        // setEditing(false) installs the normal toolbar and the long-press listener. resetSections
        // marks every mode dirty, so the first loadTableData queries the data source. No rows are
        // loaded in this constructor.
        setEditing(false);
        resetSections();
        AppInfo.log("isFocusable(): ", isFocusable());
        AppInfo.log("isFocusableInTouchMode(): ", isFocusableInTouchMode());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res;
        AppInfo.log("event: ", event);
        // Back first leaves edit mode and closes the screen only when not editing. The key is
        // consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editing) {
                setEditing(false);
            }
            else {
                close();
            }
            res = true;
        }
        else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            requestFocus();
        }
    }

    @Override
    public void onThemeChanged(Theme oldTheme, Theme newTheme) {
        super.onThemeChanged(oldTheme, newTheme);
        // The null check skips theming until the constructor has created topDoneButton.
        if (topDoneButton != null) {
            ViewStyles.applyTheme(topDoneButton, oldTheme, newTheme);
            ViewStyles.applyTheme(modeController.modeView, oldTheme, newTheme);
            ViewStyles.applyTheme(editButton, oldTheme, newTheme);
            ViewStyles.applyTheme(editToolbar, oldTheme, newTheme);
            ViewStyles.applyTheme(editDoneButton, oldTheme, newTheme);
        }
    }

    /**
     * Rebuilds the toolbar, clears row checks when leaving edit mode, disables the long-press
     * listener while editing, and switches the list between multiple choice and no choice.
     * Notifying the adapter redraws cells with or without check boxes.
     */
    void setEditing(boolean value) {
        editing = value;
        refreshButtons();
        if (editing) {
            updateDeleteButton();
        }
        else {
            ViewStyles.clearSelection(listView);
        }
        listView.setOnItemLongClickListener(editing ? null : listener);
        listView.setChoiceMode(editing ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The edit-mode views are built on first use and then reused. Edit mode puts Select All and
     * Delete in the center with Done on the right; normal mode shows Done, the mode switcher and
     * Edit.
     */
    private void refreshButtons() {
        if (editing) {
            if (editToolbar == null) {
                Context context = getContext();
                editDoneButton = new StyledButton(context, 2);
                editDoneButton.setText(AppInfo.translate("Done"));
                editDoneButton.setOnClickListener(listener);
                selectAllButton = new StyledButton(context, 1);
                selectAllButton.setText(AppInfo.translate("Select All"));
                selectAllButton.setOnClickListener(listener);
                deleteButton = new StyledButton(context, 4);
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.trash, 0, 0, 0);
                deleteButton.setCompoundDrawablePadding(3);
                deleteButton.setOnClickListener(listener);
                editToolbar = LinearBox.create();
                editToolbar.spacing = 5;
                editToolbar.addChild(selectAllButton);
                editToolbar.addChild(deleteButton);
            }
            toolbarHolder.leftView = null;
            toolbarHolder.centerView = editToolbar;
            toolbarHolder.rightView = editDoneButton;
        }
        else {
            if (editButton == null) {
                editButton = new StyledButton(getContext(), 1);
                editButton.setText(AppInfo.translate("Edit"));
                editButton.setOnClickListener(listener);
            }
            toolbarHolder.leftView = topDoneButton;
            toolbarHolder.centerView = modeController.modeView;
            toolbarHolder.rightView = editButton;
        }
        refresh();
    }

    void updateDeleteButton() {
        // Delete is disabled when nothing is checked and shows the count otherwise; for example,
        // three checked rows give the label Delete (3).
        int checkedCount = listView.getCheckedItemCount();
        log("checked_item_count: ", checkedCount);
        ViewStyles.setEnabledState(deleteButton, checkedCount > 0);
        String text = AppInfo.translate("Delete");
        if (checkedCount > 0) {
            text += " (" + checkedCount + ")";
        }
        deleteButton.setText(text);
    }

    void selectAll() {
        // Positions that the adapter reports as disabled are left unchecked.
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            if (adapter.isEnabled(i)) {
                listView.setItemChecked(i, true);
            }
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    void deleteSelected() {
        // Each checked position is unchecked before its item is removed. The adapter is refreshed
        // only after all deletions are done.
        SparseBooleanArray array = listView.getCheckedItemPositions();
        int itemCount = array.size();
        log("item_count: ", itemCount);
        // Walk backwards so removals do not shift positions still to be visited
        for (int i = itemCount - 1; i >= 0; i--) {
            log("index: ", array.keyAt(i), ", checked: ", array.valueAt(i));
            if (array.valueAt(i)) {
                int position = array.keyAt(i);
                listView.setItemChecked(position, false);
                deleteItem(position);
            }
        }
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    void setViewMode(int value) {
        // Checks survive a mode switch by item identity: they are saved as items, the new mode's
        // data is loaded, and rows with matching items are checked again.
        if (value != viewMode) {
            if (editing) {
                saveCheckedItems();
            }
            viewMode = value;
            // The target mode is always marked dirty, so every switch reloads it from the data
            // source, even when it is cached.
            dirtySections[viewMode] = true;
            loadTableData();
            if (editing) {
                restoreCheckedItems();
            }
        }
    }

    /**
     * Converts each checked position to section and item indices through the adapter's packed
     * position, stores the item itself, and unchecks the row. The set is created once and then
     * reused.
     */
    private void saveCheckedItems() {
        SparseBooleanArray array = listView.getCheckedItemPositions();
        if (array != null) {
            int itemCount = array.size();
            log("item_count: ", itemCount);
            if (checkedItems == null) {
                checkedItems = new HashSet(itemCount);
            }
            for (int i = itemCount - 1; i >= 0; i--) {
                log("index: ", array.keyAt(i), ", checked: ", array.valueAt(i));
                if (array.valueAt(i)) {
                    int position = array.keyAt(i);
                    listView.setItemChecked(position, false);
                    long packedPosition = adapter.getPackedPosition(position);
                    int sectionIndex = AppInfo.unpackSection(packedPosition);
                    int itemIndex = AppInfo.unpackItem(packedPosition);
                    log("section_index: ", sectionIndex, ", item_index: ", itemIndex);
                    Object item = ((ArrayList) sectionItems[viewMode].get(sectionIndex)).get(itemIndex);
                    log("Checked item: ", item);
                    checkedItems.add(item);
                }
            }
        }
    }

    private void restoreCheckedItems() {
        if (checkedItems != null) {
            // Rows whose item equals a saved one, by the HashSet's equals and hashCode, are
            // checked. The set is then emptied so old checks do not carry over to a later switch.
            if (checkedItems.size() != 0) {
                for (int i = 0, n = listView.getCount(); i < n; i++) {
                    Object item = adapter.getItem(i);
                    log("Item #", i, ": ", item);
                    if (checkedItems.contains(item)) {
                        log("Checking item...");
                        listView.setItemChecked(i, true);
                    }
                }
                checkedItems.clear();
            }
        }
    }

    public void showFrom(View view) {
        sourceView = view;
        ViewStyles.transitionToSibling(this, sourceView, null, true);
    }

    public void close() {
        if (editing) {
            setEditing(false);
        }
        // Passing the listener lets its onAnimationEnd hide this screen and report tappedEntry.
        ViewStyles.transitionToSibling(this, sourceView, listener, false);
    }

    public void resetSections() {
        for (int i = 0; i < sectionCount; i++) {
            dirtySections[i] = true;
        }
    }

    /**
     * Works only on the current viewMode. Lists are created on first use with a capacity of 64,
     * cleared and refilled when dirty, and otherwise handed to the adapter as cached.
     */
    public void loadTableData() {
        AppInfo.log("* * * * * * * * * * loadTableData()");
        if (sectionItems[viewMode] == null) {
            sectionItems[viewMode] = new ArrayList(64);
        }
        else if (dirtySections[viewMode]) {
            sectionItems[viewMode].clear();
        }
        if (sectionTitles[viewMode] == null) {
            sectionTitles[viewMode] = new ArrayList(64);
        }
        else if (dirtySections[viewMode]) {
            sectionTitles[viewMode].clear();
        }
        if (dirtySections[viewMode]) {
            dataSource.loadSection(viewMode, sectionTitles[viewMode], sectionItems[viewMode]);
            AppInfo.log("dataForSection[", viewMode, "] = ", sectionItems[viewMode]);
            dirtySections[viewMode] = false;
        }
        adapter.setData(sectionTitles[viewMode], sectionItems[viewMode], listener);
    }

    /**
     * Maps the flat list position to a section and item, asks the data source to remove the item,
     * then updates the cache. A section with several items loses only that item. For a section
     * with exactly one item, both its title and its list are dropped, which shifts later section
     * indices down by one.
     */
    private void deleteItem(int position) {
        long packedPosition = adapter.getPackedPosition(position);
        int sectionIndex = AppInfo.unpackSection(packedPosition);
        int itemIndex = AppInfo.unpackItem(packedPosition);
        AppInfo.log("section_index: ", sectionIndex, ", item_index: ", itemIndex);
        List sectionItemList = (ArrayList) sectionItems[viewMode].get(sectionIndex);
        dataSource.removeItem(sectionItemList.get(itemIndex));
        int itemCount = sectionItemList.size();
        if (itemCount > 1) {
            sectionItemList.remove(itemIndex);
        }
        else if (itemCount == 1) {
            sectionTitles[viewMode].remove(sectionIndex);
            sectionItems[viewMode].remove(sectionIndex);
        }
    }

}
