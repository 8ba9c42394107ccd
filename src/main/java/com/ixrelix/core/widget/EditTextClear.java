/*
 * Keeps the clear icon in the right compound drawable slot in step with focus and text: init, each
 * text change and each focus change call updateClearIcon, which decides from scratch whether to
 * show it. onTouchEvent treats a release over that slot as a tap on the icon and empties the
 * field, which fires the text watcher and so hides the icon again.
 */
package com.ixrelix.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixrelix.core.R;

/**
 * An EditText with a clear icon at its right end while it has focus and text; tapping the icon
 * empties it.
 */
public class EditTextClear extends EditText {
	private Drawable clearDrawable;

	public EditTextClear(Context context) {
		super(context);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(R.drawable.ic_del);
		// Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
		// uses them as they are; without them the icon would draw with zero size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		boolean show = clearDrawable != null && isFocused() && length() > 0;
		// Left, top and bottom drawables from the layout are kept; only the right slot is
		// replaced.
		setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - right.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
