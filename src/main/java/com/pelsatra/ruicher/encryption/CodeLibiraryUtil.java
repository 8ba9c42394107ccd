/*
 * Turns a stored remote-control code record into TV command values. Each lookup fetches the Rccode
 * by id through ManagerFactory's rc code manager, splits its text on commas, strips "0x" from the
 * chosen fields and passes the joined hex text to StringUtil.hexStr2Bytes. The key constants are
 * field indexes: a key reads its own field and the next one, getHeardCode reads fields 0 and 1,
 * and getLast4Code reads the last four. formatCode then adjusts a finished command buffer in
 * place.
 */
package com.pelsatra.ruicher.encryption;

import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.Rccode;
import com.pelsatra.ruicher.util.StringUtil;

/**
 * 
* 文件名：CodeLibiraryUtil.java
* 描述： 码库 转换成指令 工具
 */
public class CodeLibiraryUtil {
	// 电视
	public static int volReduce = 1;  // -
	/**
	 * Keys step by two from 1 because each one takes two fields, key and key+1. down at 49 reads
	 * fields 49 and 50, so a record needs at least 51 fields.
	 */
	public static int chAdd = 3;  // ▲
	public static int menu = 5;  //MENU
	public static int chReduce = 7;//  ▼
	public static int volAdd = 9;  //＋
	public static int power = 11;  //POWER
	public static int mute = 13;  //MUTE
	public static int num1 = 15;
	public static int num2 = 17;
	public static int num3 = 19;
	public static int num4 = 21;
	public static int num5 = 23;
	public static int num6 = 25;
	public static int num7 = 27;
	public static int num8 = 29;
	public static int num9 = 31;
	public static int numMultiple = 33;//   ★
	public static int num0 = 35;
	public static int AVTV = 37;//  AV TV
	public static int back = 39;//  BACK
	public static int sure = 41;
	public static int up = 43;//  ▲
	public static int left = 45;//  ◄
	public static int right = 47;//  ►
	public static int down = 49;//  ▼
	
	
	public static int getOperateTVCode(int key, int code) {
		// 转换后的结果
		int c = 0;
		// 通过主键ID从数据库读取相应的码库记录
		Rccode rccode = ManagerFactory.getRcCodeManager().findById(code);
		if (rccode != null) {
			String[] codes = rccode.getCode().split(",");
			String s1 = codes[key].replace("0x", "");
			String s2 = codes[key + 1].replace("0x", "");
			String s3 = "00";
			String s4 = "00";// 这里特殊处理
			// The two "00" fields pad the hex text; with two digits per field this gives four
			// bytes for bytesToInt to read from offset 0. For example, key 1 (volReduce) joins
			// fields 1 and 2, then 00 00. An id with no record skips this and returns 0.
			String s = s1 + s2 + s3 + s4;
			c = StringUtil.bytesToInt(StringUtil.hexStr2Bytes(s), 0);
		}
		LogUtils.e("CodeLibiraryUtil", " key = " + key + " code = " + code
		+ " 计算后 c = " + c);
		return c;

	}
	
	
	public static byte[] getCodeBytes(int key, int code) {
		Rccode rccode = ManagerFactory.getRcCodeManager().findById(code);
		// Stays {0, 0} when no record has this id; otherwise only the first two converted bytes
		// are copied in.
		byte[] c = new byte[2];
		if (rccode != null) {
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
		Rccode rccode = ManagerFactory.getRcCodeManager().findById(code);
		byte c = 0;
		if (rccode != null) {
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
		Rccode rccode = ManagerFactory.getRcCodeManager().findById(code);
		// Null when the record is missing; otherwise the converted bytes of the last four fields,
		// which the record must have.
		byte[] c = null;
		if (rccode != null) {
			String[] codes = rccode.getCode().split(",");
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
		 // Byte 2 picks the change: 4 flips bit 0x20 of byte 5, 10 flips bit 0x08, and any other
		 // value leaves the buffer as it is. The caller's array is changed and returned, and it
		 // must hold at least six bytes.
		 if(buffer[2] == 4) {
			 buffer[5] = (byte) (buffer[5] ^ 0x20);
		 }else if(buffer[2] == 10) {
			 buffer[5] = (byte) (buffer[5] ^ 0x08);
		 }
		 return buffer;
	}
}
