/*
 * Turns an entry of the built-in CodeBoxIpTvTable into IPTV command values. Every method builds a
 * temporary Rccode from entry number code, splits its text on commas, drops "0x" from the chosen
 * fields and converts them with StringUtil. The lookup helpers differ only in which fields they
 * read and how much of the result they keep. Key constants are field indexes, and each reads its
 * own field and the one after. A code at or beyond the table length gives a null code and the
 * default result.
 */
package com.pelsatra.ruicher.encryption;

import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.model.Rccode;
import com.pelsatra.ruicher.util.StringUtil;

public class CodeLibiraryUtilIpTv {
	public static int power = 1;
	public static int mute = 3;
	public static int volAdd = 5;
	public static int volReduce = 7;
	public static int chAdd = 9;
	public static int chReduce = 11;
	public static int up = 13;
	public static int left = 15;
	public static int ok = 17;
	public static int right = 19;
	public static int down = 21;
	public static int pause = 23;
	public static int num1 = 25;
	public static int num2 = 27;
	public static int num3 = 29;
	public static int num4 = 31;
	public static int num5 = 33;
	public static int num6 = 35;
	public static int num7 = 37;
	public static int num8 = 39;
	public static int num9 = 41;
	public static int num0 = 43;
	/**
	 * back at 45 is the highest key and reads fields 45 and 46, so entries need at least 47
	 * fields.
	 */
	public static int back= 45;

	
	
	public static int getOperateIPTVCode(int key, int code) {
		// 转换后的结果
		int c = 0;
		// 从内置码表读取相应的码库记录
		Rccode rccode = new Rccode();
		rccode.setId(code);
		// A negative code passes this check and throws ArrayIndexOutOfBoundsException, so codes
		// must be 0 or more.
		if(code < CodeBoxIpTvTable.codeTable.length) {
			rccode.setCode(CodeBoxIpTvTable.codeTable[code]);
		}
		 
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[key].replace("0x", "");
			String s2 = codes[key + 1].replace("0x", "");
			String s3 = "00";
			// The padding "00" fields follow the key's two fields. For mute (3) the hex is fields
			// 3 and 4, then 00 00, and bytesToInt reads the int from offset 0.
			String s4 = "00";// 这里特殊处理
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
		if(code < CodeBoxIpTvTable.codeTable.length) {
			rccode.setCode(CodeBoxIpTvTable.codeTable[code]);
		}
		// Left as two zero bytes when the table has no entry for code.
		byte[] c = new byte[2];
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[key].replace("0x", "");
			String s2 = codes[key + 1].replace("0x", "");
			String s3 = "00";
			String s4 = "00";// 这里特殊处理
			String s = s1 + s2 + s3 + s4;
			byte[] bytes = StringUtil.hexStr2Bytes(s);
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
		if(code < CodeBoxIpTvTable.codeTable.length) {
			rccode.setCode(CodeBoxIpTvTable.codeTable[code]);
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
			// Only the first converted byte, which comes from field 0, is returned; the result is
			// 0 when there is no entry.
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
		if(code < CodeBoxIpTvTable.codeTable.length) {
			rccode.setCode(CodeBoxIpTvTable.codeTable[code]);
		}
		byte[] c = null;
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			// Reads the last four fields whatever the entry's length, so an entry needs at least
			// four.
			String s1 = codes[codes.length-4].replace("0x", "");
			String s2 = codes[codes.length-3].replace("0x", "");
			String s3 = codes[codes.length-2].replace("0x", "");
			String s4 = codes[codes.length-1].replace("0x", "");
			String s = s1 + s2 + s3 + s4;
			byte[] bytes = StringUtil.hexStr2Bytes(s);
			c = bytes;
		}
		LogUtils.e("CodeLibiraryUtil", " code = " + code
		+ " 转码后 c = " + c);
		return c;
	}
	
	 public static byte[] formatCode(byte[] buffer) {
		 // The buffer is changed in place: byte 2 equal to 4 flips bit 0x20 of byte 5, and equal
		 // to 10 flips bit 0x08. The buffer needs six bytes or more.
		 if(buffer[2] == 4) {
			 buffer[5] = (byte) (buffer[5] ^ 0x20);
		 }else if(buffer[2] == 10) {
			 buffer[5] = (byte) (buffer[5] ^ 0x08);
		 }
		 return buffer;
	}
	
	
	
}
