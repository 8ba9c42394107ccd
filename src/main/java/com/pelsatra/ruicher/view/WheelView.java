/*
 * Vertical picker built on a ScrollView holding one fixed-height TextView row per item. setItems
 * pads the list with offset blank rows at each end, onMeasure shows exactly 2*offset+1 rows, and
 * the centre row is recoloured as the view scrolls. After a finger lifts, a polling runnable waits
 * for the scroll to settle, snaps to the nearest row and reports the selection. offset is set
 * before setItems, since both the padding and the measured height depend on it.
 */
package com.pelsatra.ruicher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The items are padded with offset empty rows at both ends, and the
 * selected index reported to the listener counts those rows (item i is reported as i + offset).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Vertical container holding one TextView per entry of items, in the same order.
     */
    private final LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    /**
     * Row height in pixels: 40dp converted once for the display density.
     */
    private final int itemHeight;
    /**
     * Blank rows padded at each end; also the number of rows shown above and below the centre.
     */
    private int offset = 1;
    /**
     * Index into the padded items list, so it counts the leading blank rows.
     */
    private int selectedIndex = 1;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollCheck = new Runnable() {
        // Scroll position at the previous poll; -1 means polling has just started, so the first
        // run polls again.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // Still moving: poll again in 50 ms until two reads 50 ms apart match.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            // Rounds to the nearest row: with itemHeight 120, y 250 is 2 rows plus 10, so index 2;
            // y 190 is 1 row plus 70, above 60, so index 2.
            int index = y / itemHeight;
            if (y % itemHeight > itemHeight / 2) {
                index++;
            }
            scrollTo(0, index * itemHeight);
            // The top row in view is at index, so the centre row in the padded list is index +
            // offset.
            selectedIndex = index + offset;
            // The size check keeps an index past the end from reaching get.
            if (onWheelViewListener != null && selectedIndex < items.size()) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Colours the new rows for the current scroll position at once, before any scroll happens.
        refreshColors(getScrollY());
        requestLayout();
    }

    /** Scrolls to item position (not counting the padding rows). */
    public void setSeletion(final int position) {
        // position counts only real items; the stored index is shifted into the padded list.
        selectedIndex = position + offset;
        // Posted so the scroll runs after layout; before that the rows have no height and the
        // scroll would stay at 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height forced to 2*offset+1 rows whatever the parent asks; with offset 1 the wheel shows
        // three 40dp rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Removing first keeps a single polling chain when touches end in quick succession.
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshColors(t);
    }

    /** The row in the middle is drawn dark, the others grey. */
    private void refreshColors(int scrollY) {
        // Same rounding as the settle step: the row nearest the top plus offset is the centre one.
        int middle = (scrollY + itemHeight / 2) / itemHeight + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == middle ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }
}
