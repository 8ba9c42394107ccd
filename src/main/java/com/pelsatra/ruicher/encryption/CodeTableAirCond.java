/*
 * Holds data only: a public static table whose second column lists, as text, the same group
 * numbers found in CodeLibirary, so a matched value must be parsed to an int.
 */
package com.pelsatra.ruicher.encryption;

/**
 * 空调匹配表（MatchData）：{学习码特征（十六进制）, 码组号}。
 * 前 4 字节不参与比较，其后为时序字节至 0xff，再后为数据字节至 0xf0。
 */
public class CodeTableAirCond {
	public static String[][] table = {
		{"0072c500346b16e31fda411eff11161b20252a2f34f0", "1"},
		{"0072c500356b16e11fda411eff22272c31363b4045f0", "2"},
		{"0072c500336b16df1fda411eff33383d42474c5156f0", "3"},
		{"0072c500356b16cf1fda411eff3b40454a4f54595ef0", "11"},
		{"0072c500336b16cd1fda411eff4c51565b60656a6ff0", "12"},
		{"0072c500336b16bb1fda411eff656a6f74797e0308f0", "21"},
		{"0072c500346b16b91fda411eff767b00050a0f1419f0", "22"}
	};
}
