package com.dorrevex.android;

import android.content.Context;
import android.view.View;

import com.dorrevex.android.layout.Box;

import java.util.ArrayList;

/**
 * A segmented control: a row of StyledButtons laid out by the given box, one of them selected
 * (activated) at a time. A click selects the button's mode and is then passed on to the listener,
 * which reads the chosen index from getSelectedMode().
 */
public class ViewModeController implements View.OnClickListener {

    /**
     * The box that holds the mode buttons, in the order they were added.
     */
    public final Box modeView;

    private final ArrayList<StyledButton> buttons = new ArrayList<StyledButton>();
    private View.OnClickListener listener;
    private int selectedMode;

    public static ViewModeController forLayout(Box layout) {
        return new ViewModeController(layout);
    }

    public ViewModeController(Box layout) {
        modeView = layout;
    }

    /**
     * Sets the listener told of every click on a mode button, after the selection has changed.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        // There is no range check; an index that matches no button leaves none activated.
        selectedMode = mode;
        updateSelection();
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    /**
     * Appends a button with an optional icon (0 for none) and an optional, already translated,
     * text. The first button takes the left segment style and each later one the right, turning
     * the one before it into a middle segment.
     */
    public StyledButton addMode(Context context, int drawableId, String text) {
        int count = buttons.size();
        // Style 10 is the left segment and 12 the right one.
        StyledButton button = new StyledButton(context, drawableId, null, count == 0 ? 10 : 12);
        if (text != null) {
            ViewStyles.setDrawablePaddingDp(button, 3);
            button.setText(text);
        }
        // The button before the new one becomes a middle segment, unless it is the first, which
        // keeps the left style.
        if (count > 1) {
            buttons.get(count - 1).setButtonStyle(11);
        }
        button.setOnClickListener(this);
        buttons.add(button);
        modeView.addChild(button);
        // A new button is activated when its index equals the selected mode, so setMode may run
        // before the buttons are added.
        updateSelection();
        return button;
    }

    @Override
    public void onClick(View view) {
        int index = buttons.indexOf(view);
        // A click from a view that is not one of the buttons leaves the selection as it is, but
        // still reaches the listener.
        if (index != -1) {
            setMode(index);
        }
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private void updateSelection() {
        for (int i = 0, n = buttons.size(); i < n; i++) {
            buttons.get(i).setActivated(i == selectedMode);
        }
    }
}
