/*
 * Publishes a dynamic launcher shortcut that opens the given intent, using the name both as the
 * shortcut's id and as its short label.
 */
package com.pelsatra.ruicher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.Collections;

/** Dynamic launcher shortcut (API 25+), one per name. */
public class ShortcutUtil {
	public static void setupShortcuts(Activity activity, Intent intent, String name, int iconRes) {
		// Requires API 25 or later, where this service exists.
		ShortcutManager manager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
		ShortcutInfo info = new ShortcutInfo.Builder(activity, name).setShortLabel(name)
				.setIcon(Icon.createWithResource(activity, iconRes)).setIntent(intent).build();
		// Adding again under the same name updates that shortcut rather than adding a second one.
		manager.addDynamicShortcuts(Collections.singletonList(info));
	}
}
