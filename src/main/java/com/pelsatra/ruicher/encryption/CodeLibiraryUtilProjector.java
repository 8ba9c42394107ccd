/*
 * Turns an entry of the built-in CodeProjectorTable into projector command values, following the
 * same steps as the set-top-box and IPTV helpers. The entry chosen by code is wrapped in a new
 * Rccode, split on commas, stripped of "0x" and converted with StringUtil.hexStr2Bytes. The key
 * constants name field positions, and each key reads its own field and the next one. getHeardCode
 * uses fields 0 and 1, getLast4Code the last four, and formatCode edits a built buffer. Codes past
 * the table end fall back to 0, {0, 0} or null.
 */
package com.pelsatra.ruicher.encryption;

import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.model.Rccode;
import com.pelsatra.ruicher.util.StringUtil;

public class CodeLibiraryUtilProjector {
	// 投影仪
	public static int powerOpen = 1; 
	/**
	 * Keys go up by two from powerOpen at 1 to brightness at 43, which reads fields 43 and 44, so
	 * entries need 45 fields or more.
	 */
	public static int powerClose = 3; 
	public static int computer = 5; 
	public static int video = 7; 
	public static int single = 9; 
	public static int zoomAdd = 11; 
	public static int zoomReduce = 13; 
	public static int frameAdd = 15; 
	public static int frameReduce = 17; 
	public static int menu = 19; 
	public static int ok = 21; 
	public static int up = 23; 
	public static int left = 25; 
	public static int right = 27; 
	public static int down = 29; 
	public static int exit = 31; 
	public static int volumeAdd = 33; 
	public static int volumeReduce = 35; 
	public static int mute = 37; 
	public static int auto = 39; 
	public static int pause = 41; 
	public static int brightness = 43; 
	
	
	public static int getOperateIPTVCode(int key, int code) {
		// 转换后的结果
		int c = 0;
		// 从内置码表读取相应的码库记录
		Rccode rccode = new Rccode();
		rccode.setId(code);
		// Only the upper bound is checked; a negative code throws ArrayIndexOutOfBoundsException.
		if(code < CodeProjectorTable.codeTable.length) {
			rccode.setCode(CodeProjectorTable.codeTable[code]);
		}
		 
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[key].replace("0x", "");
			String s2 = codes[key + 1].replace("0x", "");
			// Fields key and key+1 are followed by two "00" fields. For ok (21) that is fields 21
			// and 22, then 00 00, read as an int from offset 0.
			String s3 = "00";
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
		if(code < CodeProjectorTable.codeTable.length) {
			rccode.setCode(CodeProjectorTable.codeTable[code]);
		}
		// {0, 0} comes back unchanged when there is no entry.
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
		if(code < CodeProjectorTable.codeTable.length) {
			rccode.setCode(CodeProjectorTable.codeTable[code]);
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
			// Keeps only byte 0 of the converted text.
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
		if(code < CodeProjectorTable.codeTable.length) {
			rccode.setCode(CodeProjectorTable.codeTable[code]);
		}
		byte[] c = null;
		if (rccode.getCode() != null) {
			String[] codes = rccode.getCode().split(",");
			// Indexes from the end, so an entry shorter than four fields throws.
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
		 // Flips bit 0x20 of byte 5 when byte 2 is 4, and bit 0x08 when it is 10; the passed
		 // buffer itself is changed and returned.
		 if(buffer[2] == 4) {
			 buffer[5] = (byte) (buffer[5] ^ 0x20);
		 }else if(buffer[2] == 10) {
			 buffer[5] = (byte) (buffer[5] ^ 0x08);
		 }
		 return buffer;
	}
	
	
	
}
