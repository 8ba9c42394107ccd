package com.ixrelix.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.R;
import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.activity.MainActivitySliding;

import java.net.InetSocketAddress;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * A page of the app. Subclasses build their view in onCoreCreateView and set it up in
 * onCoreViewCreated, by which time their @InjectView fields are filled. The page's title bar is
 * the layout_app_title included in its layout (app_left, app_title, app_right).
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected String TAG = getClass().getSimpleName();
	public Context mContext;
	public TextView titleLeft;
	public TextView titleText;
	public TextView titleRight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCoreCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			titleLeft = textView(view, R.id.app_left);
			titleText = textView(view, R.id.app_title);
			titleRight = textView(view, R.id.app_right);
		}
		return view;
	}

	private static TextView textView(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof TextView ? (TextView) v : null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RoboInjector injector = RoboGuice.getInjector(getActivity());
		injector.injectMembersWithoutViews(this);
		injector.injectViewMembers(this);
		onCoreViewCreated(view, savedInstanceState);
	}

	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
	}

	/** A TCP frame (byte[]) for the shown page. */
	public void readMsg(Object msg) {
	}

	public void readMsg(Object... msgs) {
	}

	/** A UDP datagram and its sender for the shown page. */
	public void readMsg(Object msg, InetSocketAddress address) {
	}

	/** Called when the page is shown again. */
	public void refreshView() {
	}

	/** Called when another page replaces this one. */
	public void stopView() {
	}

	/** The bundle handed back by the page closed above this one. */
	public void onResult(Bundle bundle) {
	}

	/** Back key: returns to the previous page; true means handled. */
	public boolean onBack() {
		back2LastFrag(null);
		return true;
	}

	/** Goes back to the nearest page of that class on the page stack, else to the previous page. */
	public void onBack(Class<?> clazz) {
		if (getActivity() instanceof MainActivitySliding) {
			for (BaseFragment f : ((MainActivitySliding) getActivity()).getStackFrag()) {
				if (f.getClass().equals(clazz)) {
					showFrag(f);
					return;
				}
			}
		}
		back2LastFrag(null);
	}

	public void showFrag(BaseFragment frag) {
		if (host() != null) {
			host().showFragPage(frag);
		}
	}

	public void back2LastFrag(Bundle bundle) {
		if (host() != null) {
			host().back2LastFrag(bundle);
		}
	}

	private BaseFragmentActivity host() {
		return getActivity() instanceof BaseFragmentActivity ? (BaseFragmentActivity) getActivity() : null;
	}

	/** support-v4 r7 has no child fragments: pages placed inside a page go to the activity's manager. */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}

	/** Called after onActivityCreated, as later Fragment versions do (support-v4 r7 lacks it). */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onViewStateRestored(savedInstanceState);
	}

	public boolean isAttached() {
		return isAdded() && getActivity() != null;
	}

	public void showProgressDialog() {
		if (host() != null) {
			host().showProgressDialog();
		}
	}

	public void showProgressDialog(String tag) {
		if (host() != null) {
			host().showProgressDialog(tag);
		}
	}

	public void closeProgressDialog(String tag) {
		if (host() != null) {
			host().closeProgressDialog(tag);
		}
	}

	public void closeProgressAllDialog() {
		if (host() != null) {
			host().closeAllProgressDialog();
		}
	}

	public void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setTitleLeftVisiable(boolean visible, String text) {
		if (titleLeft != null) {
			titleLeft.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			titleLeft.setText(text);
		}
	}

	public void setTitleLeftVisiable(boolean visible, String text, Drawable drawable) {
		setTitleLeftVisiable(visible, text);
		if (titleLeft != null) {
			titleLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	public void setTitleRightVisiable(boolean visible, String text) {
		if (titleRight != null) {
			titleRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			titleRight.setText(text);
		}
	}

	public void setTitleRightVisiable(boolean visible, String text, Drawable drawable) {
		setTitleRightVisiable(visible, text);
		if (titleRight != null) {
			titleRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
	}
}
