package com.pelsatra.ruicher.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Rejects input holding characters that break the camera's request parameters. */
public class SpcialCharFilter implements InputFilter {
	private static final String SPECIAL = "&=%'\"\\";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			if (SPECIAL.indexOf(source.charAt(i)) >= 0) {
				return "";
			}
		}
		return null;
	}
}
