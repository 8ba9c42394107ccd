/*
 * EditText whose right compound drawable acts as a clear button: it is shown only while the field
 * has focus and holds text, and a touch released over it empties the field. Focus changes and text
 * changes both recompute the icon's visibility. The field registers itself as its own focus
 * listener, so a focus listener set from outside replaces that part of the behaviour.
 */
package com.pelsatra.ruicher.view.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** An EditText with a clear icon at its right end while it has focus and text. */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

    /**
     * Icon used as the right drawable: the layout's right drawable when one is set, else a
     * platform clear icon.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the drawable's bounds, so they are set once to its
        // intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Hidden at first; it appears only once the field has both focus and text.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the icon's left edge (width minus total right padding) to the
        // inner edge of the right padding, so only a touch released over the icon clears the text;
        // the right-drawable check means a hidden icon clears nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // The event is still passed on below, so normal cursor handling runs.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    /**
     * Keeps the left, top and bottom drawables and swaps only the right one.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }
}
