/*
 * Index-matched lookup from a brand name to row numbers; for example, the second name gives {2}.
 * No match, or a null name, gives an empty array.
 */
package com.pelsatra.ruicher.encryption;

/**
 * 机顶盒码库：品牌名对应 stbCodeFile.txt 中的行号
 */
public class CodeLibiraryStb {
	private static String[] names = {"华为", "创维"};
	private static int[][] rows = {{0, 1}, {2}};

	public int[] getCodeLibByName(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return rows[i];
			}
		}
		return new int[0];
	}
}
