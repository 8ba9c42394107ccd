/*
 * Records each view passed to setContentView, so that setBehindContentView can later take it out
 * of the window, put it into a SlidingMenu and make that menu the window's content instead. The
 * resource overload inflates first so it goes through the same recording path.
 */
package com.ixrelix.core.widget.slidingmenu.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.widget.slidingmenu.SlidingMenu;

/**
 * A BaseFragmentActivity whose content can carry a sliding menu. The menu comes into the window
 * when setBehindContentView is first called; until then the content view is shown as usual.
 */
public class SlidingFragmentActivity extends BaseFragmentActivity {
	private SlidingMenu slidingMenu;
	private View content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so setBehindContentView, showMenu and getSlidingMenu need onCreate
		// to have run.
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		content = view;
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		content = view;
		super.setContentView(view, params);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		// Only the first call moves the content into the menu view; later calls just swap the
		// menu. The content has to leave its window parent first, as a view with a parent cannot
		// be added to another.
		if (slidingMenu.getContent() == null && content != null) {
			((ViewGroup) content.getParent()).removeView(content);
			slidingMenu.setContent(content);
			super.setContentView(slidingMenu);
		}
		slidingMenu.setMenu(view);
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}
}
