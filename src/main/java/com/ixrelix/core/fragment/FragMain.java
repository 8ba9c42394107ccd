package com.ixrelix.core.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelix.core.R;
import com.ixrelix.core.activity.MainActivitySliding;
import com.ixrelix.core.frame.AppFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The main page: the tab pages registered in AppFrame, one shown at a time in frag_main_layout,
 * with a bar of item_foot_menu buttons in frag_main_foot.
 */
public class FragMain extends BaseFragment {
	private static FragMain fragMain;
	private List<BaseFragment> frags = new ArrayList<BaseFragment>();
	private List<View> tabViews = new ArrayList<View>();
	private int curIndex = 0;
	private BaseFragment currentFragment;

	public static FragMain getFragMain() {
		if (fragMain == null) {
			fragMain = new FragMain();
		}
		return fragMain;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragMain = this;
		if (savedInstanceState == null) {
			// A fresh main screen (also after a restart of the app) opens on the first tab.
			curIndex = 0;
			currentFragment = null;
		}
		// Tab pages restored by the FragmentManager are reused, the others are created.
		frags.clear();
		List<AppFrame.Tab> tabs = AppFrame.getAppFrame().getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			BaseFragment f = (BaseFragment) getFragmentManager().findFragmentByTag(tag(i));
			if (f == null) {
				try {
					f = tabs.get(i).clazz.newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			frags.add(f);
		}
	}

	private static String tag(int index) {
		return "FragMainTab" + index;
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main, container, false);
		ViewGroup foot = (ViewGroup) view.findViewById(R.id.frag_main_foot);
		tabViews.clear();
		List<AppFrame.Tab> tabs = AppFrame.getAppFrame().getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			View item = inflater.inflate(R.layout.item_foot_menu, foot, false);
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					whichPage(index);
					changeMenuStatus(index);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			foot.addView(item, lp);
			tabViews.add(item);
		}
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		whichPage(curIndex);
		changeMenuStatus(curIndex);
	}

	/** Shows the tab page at index and hides the others. */
	public void whichPage(int index) {
		curIndex = index;
		if (getView() == null || index >= frags.size()) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (BaseFragment f : frags) {
			if (f.isAdded() && f != frags.get(index)) {
				transaction.hide(f);
			}
		}
		BaseFragment frag = frags.get(index);
		if (frag.isAdded()) {
			transaction.show(frag);
			frag.refreshView();
		} else {
			transaction.add(R.id.frag_main_layout, frag, tag(index));
		}
		transaction.commitAllowingStateLoss();
		if (currentFragment != null && currentFragment != frag) {
			currentFragment.stopView();
		}
		currentFragment = frag;
	}

	/** Marks the tab button at index as the selected one. */
	public void changeMenuStatus(int index) {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setSelected(i == index);
		}
		curIndex = index;
		updateTabs();
	}

	/** Puts the names, icons and message marks of AppFrame's tabs on the tab buttons. */
	public void updateTabs() {
		List<AppFrame.Tab> tabs = AppFrame.getAppFrame().getTabs();
		for (int i = 0; i < tabViews.size() && i < tabs.size(); i++) {
			AppFrame.Tab tab = tabs.get(i);
			View item = tabViews.get(i);
			((TextView) item.findViewById(R.id.bottom_text)).setText(tab.name);
			((ImageView) item.findViewById(R.id.bottom_image)).setImageResource(i == curIndex ? tab.iconSelected : tab.icon);
			TextView msg = (TextView) item.findViewById(R.id.bottom_msg);
			msg.setText(tab.messageCount == null ? "" : tab.messageCount);
			msg.setVisibility(tab.showTip ? View.VISIBLE : View.GONE);
		}
	}

	/** The host hands clicks to this page; they belong to the tab shown. */
	@Override
	public void onClick(View v) {
		if (currentFragment != null) {
			currentFragment.onClick(v);
		}
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	/** The tab page of that class, else the page of that class on the host's page stack. */
	public BaseFragment getFrag(Class<?> clazz) {
		for (BaseFragment f : frags) {
			if (f.getClass().equals(clazz)) {
				return f;
			}
		}
		if (getActivity() instanceof MainActivitySliding) {
			for (BaseFragment f : ((MainActivitySliding) getActivity()).getStackFrag()) {
				if (f.getClass().equals(clazz)) {
					return f;
				}
			}
		}
		return null;
	}

	@Override
	public void refreshView() {
		if (currentFragment != null && currentFragment.isAdded()) {
			currentFragment.refreshView();
		}
	}

	/** On the main page the back key is left to the host (press twice to exit). */
	@Override
	public boolean onBack() {
		return false;
	}
}
