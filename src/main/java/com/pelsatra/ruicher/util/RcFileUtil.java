package com.pelsatra.ruicher.util;

import android.content.Context;

import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.File;

public class RcFileUtil {
	/** Local copy of a user's avatar (downloaded by FTP into FILE_USER_PHOTO). */
	public static File getHeadimg(Context context, String iconName) {
		return new File(RuicherConfig.FILE_USER_PHOTO, iconName);
	}
}
