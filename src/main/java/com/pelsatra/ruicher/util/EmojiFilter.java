package com.pelsatra.ruicher.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Rejects input that holds emoji (surrogate pairs or other symbols). */
public class EmojiFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
				return "";
			}
		}
		return null;
	}
}
