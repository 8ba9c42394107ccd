package com.ixrelix.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the running activities; BaseActivity and BaseFragmentActivity push themselves on create
 * and remove themselves on destroy.
 */
public class CoreAppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();

	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** The activity started last, or null when none is running. */
	public static Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public static Activity getActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	public static void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	public static void AppExit(Context context) {
		AppExit(context, false);
	}

	/**
	 * Finishes every activity; unless isBackground, the process is ended too.
	 */
	public static void AppExit(Context context, boolean isBackground) {
		finishAllActivity();
		if (!isBackground) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/** Finishes every activity and starts the launcher activity in a new task. */
	public static void reStartApp() {
		Context context = CoreApplication.getInstance();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		finishAllActivity();
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}
