/*
 * Looks up a brand's group numbers in two arrays that are matched by index.
 */
package com.pelsatra.ruicher.encryption;

/**
 * 空调码库：品牌名（去掉括号部分）对应的码组号，码组由红外设备内置
 */
public class CodeLibirary {
	private static String[] names = {"格力", "美的", "海尔"};
	private static int[][] codes = {{1, 2, 3}, {11, 12}, {21, 22}};

	public int[] getCodeLibByName(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return codes[i];
			}
		}
		// Also reached for a null name, since equals(null) is false.
		return new int[0];
	}
}
