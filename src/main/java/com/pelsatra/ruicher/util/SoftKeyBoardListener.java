/*
 * Detects the soft keyboard from each global layout of the activity's window: the first visible
 * height seen becomes the baseline, a drop of more than 200 pixels is reported as the keyboard
 * showing and a rise of more than 200 as it hiding, and each report moves the baseline.
 */
package com.pelsatra.ruicher.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Reports the soft keyboard opening and closing from changes of the window's visible height. */
public class SoftKeyBoardListener {

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}

	/**
	 * Visible window height last taken as stable; 0 means no layout has been seen yet.
	 */
	private int visibleHeight;

	public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
		final SoftKeyBoardListener state = new SoftKeyBoardListener();
		final View root = activity.getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int height = r.height();
				if (state.visibleHeight == 0) {
					state.visibleHeight = height;
				} else if (state.visibleHeight - height > 200) {
					listener.keyBoardShow(state.visibleHeight - height);
					state.visibleHeight = height;
				} else if (height - state.visibleHeight > 200) {
					listener.keyBoardHide(height - state.visibleHeight);
					state.visibleHeight = height;
				}
			}
		});
	}
}
