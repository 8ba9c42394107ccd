package com.ixrelix.core.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.inject.Key;
import com.ixrelix.core.R;
import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

/**
 * Host of BaseFragment pages; keeps the progress dialogs its pages open, by tag. It is a RoboGuice
 * context, so its pages' @InjectView fields can be injected.
 */
public class BaseFragmentActivity extends FragmentActivity implements RoboContext {
	protected String TAG = getClass().getSimpleName();
	protected Context mContext;
	private static final String DEFAULT_DIALOG = "default";
	private Map<String, Dialog> progressDialogs = new HashMap<String, Dialog>();
	private HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		CoreAppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		closeAllProgressDialog();
		CoreAppManager.removeActivity(this);
		super.onDestroy();
	}

	/** Shows a page over the content; hosts with their own page stack override this. */
	public void showFragPage(BaseFragment frag) {
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, frag)
				.addToBackStack(null).commit();
	}

	/** Returns to the previous page, or closes the screen when there is none. */
	public void back2LastFrag(Bundle bundle) {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	public void showProgressDialog() {
		showProgressDialog(DEFAULT_DIALOG);
	}

	public void showProgressDialog(String tag) {
		Dialog old = progressDialogs.get(tag);
		if (isFinishing() || (old != null && old.isShowing())) {
			return;
		}
		Dialog dialog = new Dialog(this, R.style.progressdialogStyle);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCancelable(true);
		progressDialogs.put(tag, dialog);
		dialog.show();
	}

	public void closeProgressDialog(String tag) {
		Dialog dialog = progressDialogs.remove(tag);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void closeAllProgressDialog() {
		for (Dialog dialog : progressDialogs.values()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		progressDialogs.clear();
	}
}
