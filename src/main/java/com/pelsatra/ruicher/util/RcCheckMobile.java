package com.pelsatra.ruicher.util;

public class RcCheckMobile {

	/** 0 ok, 1 empty, 2 shorter than 6, 3 the two differ. */
	public static int isEqualPassword(String password, String confirm) {
		if (password == null || password.length() == 0) return 1;
		if (password.length() < 6) return 2;
		if (!password.equals(confirm)) return 3;
		return 0;
	}

	/** 0 when the text is exactly six digits, 1 when empty, 2 otherwise. */
	public static int isSixNo(String str) {
		if (str == null || str.length() == 0) return 1;
		return str.matches("[0-9]{6}") ? 0 : 2;
	}
}
