/*
 * Looks through the launcher's pinned shortcuts, via ShortcutManager, for one matching both a
 * label and an intent.
 */
package com.ixrelix.core.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public class ShortcutSuperUtils {

	/** True when a pinned shortcut with this name starts the same component. */
	public static boolean isShortCutExist(Context context, String name, Intent intent) {
		ShortcutManager sm = context.getSystemService(ShortcutManager.class);
		if (sm == null) {
			return false;
		}
		for (ShortcutInfo info : sm.getPinnedShortcuts()) {
			Intent i = info.getIntent();
			// filterEquals compares action, data, type, component, package and categories but not
			// extras, so intents that differ only in extras still match.
			if (name.equals(String.valueOf(info.getShortLabel())) && i != null
					&& i.filterEquals(intent)) {
				return true;
			}
		}
		return false;
	}
}
