package com.dorrevex.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.dorrevex.android.layout.BorderLayout;

/**
 * A text field with a clear button at its right end. The button shows only while the field holds
 * text; tapping it empties the field and, when set to, puts the focus and the keyboard on it.
 */
public class ClearableEditText extends BorderLayout implements View.OnClickListener, TextWatcher {

    public final AutoSizeEditText textView;
    private final ImageView clearButton;
    private boolean clearButtonFocusesText;

    public ClearableEditText(Context context) {
        super(5, 0);
        textView = new AutoSizeEditText(context);
        textView.setEditable(true);
        // The field reports its own edits here so that afterTextChanged can show or hide the clear
        // button.
        textView.addTextChangedListener(this);

        clearButton = new ImageView(context);
        clearButton.setImageResource(DrawableIds.clear_text);
        clearButton.setOnClickListener(this);
        // The field starts empty, so the button starts hidden.
        clearButton.setVisibility(View.GONE);

        setCenter(textView);
        setEast(clearButton);
        eastCentered = true;
    }

    public void setClearButtonFocusesText(boolean focusesText) {
        clearButtonFocusesText = focusesText;
    }

    @Override
    public void onClick(View view) {
        // Emptying the field runs afterTextChanged, which hides the button again.
        textView.setText("");
        if (clearButtonFocusesText) {
            textView.requestFocus();
            // The keyboard is shown only when the clear button also takes the focus.
            ViewStyles.showKeyboard(textView);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE rather than INVISIBLE, so the field takes up the button's width while it holds no
        // text.
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
