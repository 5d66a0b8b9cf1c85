/*
 * Backs an EditableListScreen. Each section name becomes a view mode, and loadSection fills that
 * mode's titles and item lists. Items are also created, bound, removed and reported as selected
 * through this interface.
 */
package com.dorrevex.android.app;

import android.view.View;

import com.dorrevex.android.list.ViewFactory;

import java.util.List;

public interface SectionDataSource extends ViewFactory {

    String[] getSectionNames();

    void loadSection(int sectionIndex, List sectionTitles, List sectionItems);

    void removeItem(Object item);

    void onItemSelected(Object item);

    void bindItem(Object item, int viewMode, boolean editing, View view);

}
