/*
 * Keeps one value, percentOpen, as the whole state of the slide: update shifts the content
 * sideways by that fraction of the menu width, shows or hides the menu and redraws. Drags,
 * showMenu, showContent and the animator all change it through setPercentOpen, which clamps it.
 * Touch handling takes over a horizontal drag once it passes the touch slop, then settles to fully
 * open or closed on release, and the listeners hear only those two end states. The menu sits under
 * the content as child 0, and drawChild applies the canvas transformers and the edge shadow.
 */
package com.ixrelix.core.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu view behind the content; the content slides aside to show it, by drag or by showMenu.
 */
public class SlidingMenu extends FrameLayout {
	/**
	 * Where a closed menu may be dragged open: MARGIN only from a 48 dp strip on the menu's side,
	 * FULLSCREEN anywhere, NONE not at all; an open menu can be dragged in every mode.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/**
	 * Which side the menu is on; RIGHT mirrors the gravity, margins, slide direction and shadow.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/**
	 * Gets the canvas before its layer draws, inside a save and restore, with the current open
	 * fraction, so it can transform the menu or content layer as the slide goes.
	 */
	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenedListener {
		public void onOpened();
	}

	public interface OnClosedListener {
		public void onClosed();
	}

	private View mMenu;
	private View mContent;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Pixels of content left in view when fully open; the menu is laid out that much short of this
	 * view's width.
	 */
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private boolean slidingEnabled = true;
	/**
	 * 0 is closed and 1 fully open; it is only set through setPercentOpen, which clamps it to that
	 * range.
	 */
	private float percentOpen;
	private CanvasTransformer behindTransformer;
	private CanvasTransformer aboveTransformer;
	private OnOpenedListener onOpenedListener;
	private OnClosedListener onClosedListener;
	private ValueAnimator animator;
	private int touchSlop;
	/**
	 * Position and open fraction at the down event; drag distances are measured from these, not
	 * from the previous event.
	 */
	private float downX, downY, downPercent;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// Index 0 puts the menu under the content, which is drawn later and so on top; the
		// FrameLayout params added here are what applyMenuLayout casts to.
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyMenuLayout();
		update();
	}

	public View getMenu() {
		return mMenu;
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyMenuLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		applyMenuLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		behindTransformer = t;
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		aboveTransformer = t;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return percentOpen > 0;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		moveTo(1, animate);
	}

	public void showContent(boolean animate) {
		moveTo(0, animate);
	}

	private void applyMenuLayout() {
		if (mMenu == null) {
			return;
		}
		LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
		// With LEFT and an offset of 60, the menu sits at the left edge and stops 60 px short of
		// the right, the strip the content keeps when open.
		lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		mMenu.setLayoutParams(lp);
	}

	private int menuWidth() {
		// The distance the content slides; at least 1 so a drag before layout, when the width is
		// 0, never divides by zero.
		return Math.max(1, getWidth() - behindOffset);
	}

	private void setPercentOpen(float percent) {
		percentOpen = Math.max(0, Math.min(1, percent));
		update();
	}

	private void update() {
		if (mContent != null) {
			// A 1080 px wide view with an offset of 180, half open, moves the content 450 px
			// right, or left in RIGHT mode.
			mContent.setTranslationX((mode == RIGHT ? -1 : 1) * percentOpen * menuWidth());
		}
		if (mMenu != null) {
			// INVISIBLE rather than GONE keeps the menu laid out while closed.
			mMenu.setVisibility(percentOpen > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	private void moveTo(final float target, boolean animate) {
		if (animator != null) {
			// Cancelling keeps two animators from fighting over percentOpen; cancel also ends the
			// old animation, whose notifyState then reports only if it stopped at an end.
			animator.cancel();
		}
		// Before layout the width is 0 and there is nothing to animate, so the value jumps
		// straight to the target.
		if (!animate || getWidth() == 0) {
			setPercentOpen(target);
			notifyState();
			return;
		}
		animator = ValueAnimator.ofFloat(percentOpen, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setPercentOpen((Float) a.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				notifyState();
			}
		});
		animator.start();
	}

	private void notifyState() {
		// Only a fully open or fully closed state is reported; a stop midway reports nothing.
		if (percentOpen >= 1 && onOpenedListener != null) {
			onOpenedListener.onOpened();
		} else if (percentOpen <= 0 && onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	/** True when x lies on the part of the content that is still visible. */
	private boolean onContent(float x) {
		// The visible left edge of the content is its layout position plus the slide offset.
		float left = mContent == null ? 0 : mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x <= left + getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled || mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPercent = percentOpen;
			dragging = false;
			// While the menu is open, a touch on the content belongs to the menu control.
			return isMenuShowing() && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// The drag must pass the slop and be more horizontal than vertical, so vertical
			// scrolls still reach the content.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && canStartDrag()) {
				dragging = true;
				// Returning true takes the rest of the gesture; later moves arrive in
				// onTouchEvent, still measured from this gesture's down.
				return true;
			}
			break;
		}
		return false;
	}

	private boolean canStartDrag() {
		if (isMenuShowing()) {
			return true;
		}
		if (touchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		if (touchModeAbove == TOUCHMODE_MARGIN) {
			float margin = 48 * getResources().getDisplayMetrics().density;
			// At density 2 the margin is 96 px, so in LEFT mode a closed menu opens only from a
			// down at x below 96.
			return mode == RIGHT ? downX > getWidth() - margin : downX < margin;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the down so the following moves come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop && canStartDrag()) {
				dragging = true;
			}
			if (dragging) {
				// With a menu width of 900, a 300 px rightward drag from closed in LEFT mode gives
				// one third open; RIGHT mode flips the sign.
				setPercentOpen(downPercent + (mode == RIGHT ? -dx : dx) / menuWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Settles to the nearer end: past half opens fully, otherwise closes.
				moveTo(percentOpen > 0.5f ? 1 : 0, true);
			} else if (isMenuShowing()) {
				// A tap without a drag while open closes the menu; this is the touch intercepted
				// on the visible content.
				showContent(true);
			}
			dragging = false;
			return true;
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Children other than the menu and the content get no transform.
		CanvasTransformer t = child == mMenu ? behindTransformer : child == mContent ? aboveTransformer : null;
		canvas.save();
		if (t != null) {
			t.transformCanvas(canvas, percentOpen);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		Drawable d = mode == RIGHT ? secondaryShadow : shadow;
		if (child == mContent && d != null && shadowWidth > 0 && percentOpen > 0) {
			// The shadow sits against the content's sliding edge, just left of its left edge for
			// LEFT and just right of its right edge for RIGHT, at full height.
			int edge = (int) (child.getLeft() + child.getTranslationX()) + (mode == RIGHT ? child.getWidth() : 0);
			int left = mode == RIGHT ? edge : edge - shadowWidth;
			d.setBounds(left, 0, left + shadowWidth, getHeight());
			d.draw(canvas);
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The slide offset depends on the width, so a size change must recompute it.
		update();
	}
}
