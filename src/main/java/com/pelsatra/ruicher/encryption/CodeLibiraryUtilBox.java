/*
 * Turns an entry of the built-in CodeBoxTable into set-top-box command values, picking fields the
 * same way as the database-backed TV helper. Each method wraps entry number code in a fresh
 * Rccode, splits it on commas, strips "0x" and converts the chosen fields through StringUtil. The
 * key constants are field indexes stepping by two from 1, and each reads its own field and the
 * next one. Ids at or past the table's end leave the code null, so the methods fall back to 0, {0,
 * 0} or null.
 */
package com.pelsatra.ruicher.encryption;

import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.model.Rccode;
import com.pelsatra.ruicher.util.StringUtil;

public class CodeLibiraryUtilBox {
	public static int power = 1;
	public static int num1 = 3;
	public static int num2 = 5;
	public static int num3 = 7;
	public static int num4 = 9;
	public static int num5 = 11;
	public static int num6 = 13;
	public static int num7 = 15;
	public static int num8 = 17;
	public static int num9 = 19;
	public static int daoshi = 21;
	public static int num0 = 23;
	public static int back = 25;
	public static int up = 27;
	public static int left = 29;
	public static int sure = 31;
	public static int right = 33;
	public static int down = 35;
	public static int volAdd = 37;
	public static int volReduce = 39;
	public static int chAdd = 41;
	public static int chReduce = 43;
	/**
	 * menu at 45 reads fields 45 and 46, so each table entry needs at least 47 fields for every
	 * key to resolve.
	 */
	public static int menu = 45;
	
	
	public static int getOperateIPTVCode(int key, int code) {
		// 转换后的结果
		int c = 0;
		// 从内置码表读取相应的码库记录
		Rccode rccode = new Rccode();
		rccode.setId(code);
		// Only the upper bound is checked; a negative code throws ArrayIndexOutOfBoundsException
		// on the table read, so callers pass 0 or more.
		if(code < CodeBoxTable.codeTable.length) {
			rccode.setCode(CodeBoxTable.codeTable[code]);
		}
		 
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[key].replace("0x", "");
			String s2 = codes[key + 1].replace("0x", "");
			String s3 = "00";
			String s4 = "00";// 这里特殊处理
			// The two field texts plus "00" "00" make the hex handed to hexStr2Bytes. For example,
			// power (1) joins fields 1 and 2, and bytesToInt reads the int from offset 0.
			String s = s1 + s2 + s3 + s4;
			c = StringUtil.bytesToInt(StringUtil.hexStr2Bytes(s), 0);
		}
		LogUtils.e("CodeLibiraryUtil", " key = " + key + " code = " + code
		+ " 计算后 c = " + c);
		return c;

	}
	
	
	public static byte[] getCodeBytes(int key, int code) {
		// 从内置码表读取相应的码库记录
		Rccode rccode = new Rccode();
		rccode.setId(code);
		if(code < CodeBoxTable.codeTable.length) {
			rccode.setCode(CodeBoxTable.codeTable[code]);
		}
		byte[] c = new byte[2];
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[key].replace("0x", "");
			String s2 = codes[key + 1].replace("0x", "");
			String s3 = "00";
			String s4 = "00";// 这里特殊处理
			String s = s1 + s2 + s3 + s4;
			byte[] bytes = StringUtil.hexStr2Bytes(s);
			// Only the first two converted bytes, which come from fields key and key+1, are kept.
			c[0] = bytes[0];
			c[1] = bytes[1];
		}
		LogUtils.e("CodeLibiraryUtil", " key = " + key + " code = " + code
		+ " 转码后 c = " + c);
		return c;
	}
	
	public static byte getHeardCode(int code) {
		// 从内置码表读取相应的码库记录
		Rccode rccode = new Rccode();
		rccode.setId(code);
		if(code < CodeBoxTable.codeTable.length) {
			rccode.setCode(CodeBoxTable.codeTable[code]);
		}
		byte c = 0;
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[0].replace("0x", "");
			String s2 = codes[1].replace("0x", "");
			String s3 = "00";
			String s4 = "00";// 这里特殊处理
			String s = s1 + s2 + s3 + s4;
			byte[] bytes = StringUtil.hexStr2Bytes(s);
			c = bytes[0];
		}
		LogUtils.e("CodeLibiraryUtil", " code = " + code
		+ " 转码后 c = " + c);
		return c;
	}
	
	public static byte[] getLast4Code(int code) {
		// 从内置码表读取相应的码库记录
		Rccode rccode = new Rccode();
		rccode.setId(code);
		if(code < CodeBoxTable.codeTable.length) {
			rccode.setCode(CodeBoxTable.codeTable[code]);
		}
		byte[] c = null;
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[codes.length-4].replace("0x", "");
			String s2 = codes[codes.length-3].replace("0x", "");
			String s3 = codes[codes.length-2].replace("0x", "");
			String s4 = codes[codes.length-1].replace("0x", "");
			String s = s1 + s2 + s3 + s4;
			// The entry must have at least four fields; the full converted array is returned.
			byte[] bytes = StringUtil.hexStr2Bytes(s);
			c = bytes;
		}
		LogUtils.e("CodeLibiraryUtil", " code = " + code
		+ " 转码后 c = " + c);
		return c;
	}
	
	 public static byte[] formatCode(byte[] buffer) {
		 // Same rule as the TV helper: byte 2 equal to 4 flips bit 0x20 of byte 5, 10 flips bit
		 // 0x08, and any other value leaves the buffer untouched.
		 if(buffer[2] == 4) {
			 buffer[5] = (byte) (buffer[5] ^ 0x20);
		 }else if(buffer[2] == 10) {
			 buffer[5] = (byte) (buffer[5] ^ 0x08);
		 }
		 return buffer;
	}
	
	
	
}
