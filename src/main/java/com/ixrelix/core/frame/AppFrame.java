package com.ixrelix.core.frame;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;

import java.util.ArrayList;
import java.util.List;

/**
 * What the application registers for the main screen: the tab pages of FragMain, the left menu
 * page and the exit listener. It also keeps each tab's message mark and count.
 */
public class AppFrame {
	private static AppFrame appFrame = new AppFrame();

	public static class Tab {
		public Class<? extends BaseFragment> clazz;
		public String name;
		public int icon;
		public int iconSelected;
		public boolean showTip;
		public String messageCount;
	}

	private List<Tab> tabs = new ArrayList<Tab>();
	private Class<? extends BaseFragment> leftFrag;
	private AppExitListener appExitListener;

	public static AppFrame getAppFrame() {
		return appFrame;
	}

	/** Adds a tab page, shown with the icon (iconSelected while it is the current tab) and name. */
	public void addTab(Class<? extends BaseFragment> clazz, String name, int icon, int iconSelected) {
		Tab tab = new Tab();
		tab.clazz = clazz;
		tab.name = name;
		tab.icon = icon;
		tab.iconSelected = iconSelected;
		tabs.add(tab);
	}

	public List<Tab> getTabs() {
		return tabs;
	}

	public void setLeftFrag(Class<? extends BaseFragment> clazz) {
		leftFrag = clazz;
	}

	/** A new instance of the left menu page, or null if none is set. */
	public BaseFragment getLeftFrag() {
		try {
			return leftFrag == null ? null : leftFrag.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setAppExitListener(AppExitListener listener) {
		appExitListener = listener;
	}

	/** True when the app may exit; without a listener it always may. */
	public boolean appExit() {
		return appExitListener == null || appExitListener.appExit();
	}

	/** Shows or hides the message mark on the tab at index. */
	public void isShowMsgTip(int index, boolean show) {
		if (index < tabs.size()) {
			tabs.get(index).showTip = show;
			FragMain.getFragMain().updateTabs();
		}
	}

	/** Sets the text of the message mark on the tab of that page class. */
	public void setMessageCount(Class<?> clazz, String count) {
		for (Tab tab : tabs) {
			if (tab.clazz.equals(clazz)) {
				tab.messageCount = count;
			}
		}
		FragMain.getFragMain().updateTabs();
	}
}
