package com.ixrelix.core.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/**
 * Asks the launcher to pin a shortcut that starts the given intent.
 */
public class ShortcutUtils {

	/**
	 * @param duplicate
	 *            true pins another copy even when one with this name exists
	 */
	public static void addShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
		ShortcutManager sm = context.getSystemService(ShortcutManager.class);
		if (sm == null || !sm.isRequestPinShortcutSupported()) {
			return;
		}
		String id = duplicate ? name + "_" + System.currentTimeMillis() : name;
		ShortcutInfo info = new ShortcutInfo.Builder(context, id).setShortLabel(name)
				.setIcon(Icon.createWithBitmap(icon)).setIntent(intent).build();
		sm.requestPinShortcut(info, null);
	}
}
