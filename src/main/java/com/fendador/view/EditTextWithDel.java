/*
 * Text field whose right compound drawable is a clear icon, shown only while the field is focused
 * and non-empty. A text watcher and the focus callback both call updateDelIcon to keep the icon in
 * step. The touch handler clears the text when a finger lifts over the icon.
 */
package com.fendador.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a delete icon at its right end while it has focus and text; a tap on
 * the icon clears the text.
 */
public class EditTextWithDel extends EditText {

	private Drawable delIcon;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		delIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);
		// Bounds must be set here because setCompoundDrawables draws each drawable with the
		// drawable's own bounds.
		delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth(), delIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelIcon();
			}
		});
		// Sets the starting icon state from the current focus and text.
		updateDelIcon();
	}

	private void updateDelIcon() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables set elsewhere and replaces only the right one.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? delIcon : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A hit needs the icon to be shown and the lift to fall within the icon's width inside the
		// right padding. For example, width 300, right padding 10 and a 40 px icon give a hit for
		// x above 250.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == delIcon
				&& event.getX() > getWidth() - getPaddingRight() - delIcon.getBounds().width()) {
			// Clearing the text fires the text watcher, which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
