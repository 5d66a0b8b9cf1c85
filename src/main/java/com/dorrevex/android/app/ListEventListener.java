/*
 * A single listener that each EditableListScreen shares across its button clicks, item taps, long
 * presses, cell creation and closing animation. It turns each event into a call on the owner.
 */
package com.dorrevex.android.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dorrevex.android.AnimationAdapter;
import com.dorrevex.android.list.CellView;
import com.dorrevex.android.list.ViewFactory;

class ListEventListener extends AnimationAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ViewFactory {

    final EditableListScreen owner;

    ListEventListener(EditableListScreen owner) {
        this.owner = owner;
    }

    @Override
    public View createView(int index, Object item, View recycledView, ViewGroup parent) {
        // Creation is delegated to the data source, then the cell is bound with the current mode
        // and edit state. CellView check boxes show only while editing.
        View view = owner.dataSource.createView(index, item, recycledView, parent);
        owner.dataSource.bindItem(item, owner.viewMode, owner.editing, view);
        if (view instanceof CellView) {
            ((CellView)view).setCheckBoxVisible(owner.editing);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.log("index = ", position, ",  id = ", id);
        // In edit mode the multiple-choice list has already toggled the row's check, so only the
        // Delete label needs refreshing. Outside edit mode, tapping an enabled row selects it and
        // closes the screen.
        if (owner.editing) {
            owner.updateDeleteButton();
        }
        else {
            Object item = parent.getItemAtPosition(position);
            if (owner.adapter.isEnabled(position)) {
                owner.tappedEntry = item;
                owner.log("tappedEntry = ", owner.tappedEntry);
                owner.close();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        owner.log("index = ", position, ",  id = ", id);
        boolean res;
        // Outside edit mode, a long press enters edit mode with the pressed row already checked,
        // and the press is consumed. In edit mode it is not handled.
        if (owner.editing) {
            res = false;
        }
        else {
            owner.setEditing(true);
            if (parent instanceof AbsListView) {
                ((AbsListView)parent).setItemChecked(position, true);
                owner.updateDeleteButton();
            }
            res = true;
        }
        return res;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after the closing transition: hides the screen, reports the tapped entry (null when
        // closed without a tap), and clears it.
        owner.setVisibility(View.GONE);
        owner.dataSource.onItemSelected(owner.tappedEntry);
        owner.tappedEntry = null;
    }

    @Override
    public void onClick(View view) {
        if (view == owner.editButton) {
            owner.setEditing(true);
        }
        else if (view == owner.editDoneButton) {
            owner.setEditing(false);
        }
        else if (view == owner.selectAllButton) {
            owner.selectAll();
        }
        else if (view == owner.deleteButton) {
            owner.deleteSelected();
        }
        else if (view == owner.topDoneButton) {
            owner.close();
        }
        else {  //  View mode button
            owner.setViewMode(owner.modeController.getSelectedMode());
        }
    }

}
